/*
 * Declares the report store's operations: an observable list of rows, an insert, and a delete by
 * report id.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Report;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The loaded report files, newest first.
 */
public abstract class ReportDao {
    public abstract LiveData<List<Report>> getReports();

    public abstract void insert(Report report);

    public abstract void delete(String id);
}
