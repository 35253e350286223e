/*
 * Generic single and batch insert and update operations shared by DAOs.
 */
package aconnect.lw.data.db.dao;

import java.util.List;

public interface BaseDao<T> {
    long insert(T obj);

    List<Long> insert(List<T> obj);

    void update(T obj);

    void update(List<T> obj);
}
