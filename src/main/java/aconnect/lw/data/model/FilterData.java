package aconnect.lw.data.model;

import aconnect.lw.data.db.entity.SubGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter of the objects list and map: a name to search for, the chosen subgroups and the chosen
 * car ids. An empty car id set places no restriction on the cars.
 */
public class FilterData {
    private String name;
    private final List<SubGroup> subGroups;
    private Set<Integer> carIds;

    public FilterData() {
        this("", new ArrayList<>(), new HashSet<>());
    }

    public FilterData(String name, List<SubGroup> subGroups, Set<Integer> carIds) {
        this.name = name != null ? name : "";
        this.subGroups = subGroups != null ? subGroups : new ArrayList<>();
        this.carIds = carIds != null ? carIds : new HashSet<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public List<SubGroup> getSubGroups() {
        return subGroups;
    }

    /**
     * The set itself is returned, so callers may change it in place.
     */
    public Set<Integer> getCarIds() {
        return carIds;
    }

    public void setCarIds(Set<Integer> carIds) {
        this.carIds = carIds != null ? carIds : new HashSet<>();
    }

    public boolean isEmpty() {
        return name.isEmpty() && carIds.isEmpty();
    }
}
