/*
 * Stores group offices and their sub-groups from server DTOs, and keeps a current group id in
 * settings. insertGroups writes each office, replaces its sub-groups, then picks the current
 * group. insertGroupsAndGetCurrent then loads that group's record.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.api.dto.GroupDto;
import aconnect.lw.data.db.converters.ListConverter;
import aconnect.lw.data.db.entity.Group;
import aconnect.lw.data.db.entity.GroupOffice;
import aconnect.lw.data.db.entity.SubGroup;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupDao implements BaseDao<GroupOffice> {

    @Override
    public abstract List<Long> insert(List<GroupOffice> groupOffices);

    public abstract Long getMaxTs();

    public abstract LiveData<List<SubGroup>> getSubGroup();

    public abstract Integer getGroupIdFromSettings();

    public abstract Integer getFirstGroupId();

    public abstract void updateSettings(Integer group);

    public abstract void deleteSubGroup(int groupId);

    public abstract LiveData<List<Group>> getGroupData();

    public abstract GroupOffice getGroupById(int id);

    public abstract GroupOffice getGroupFromSettings();

    public abstract long insertSubGroup(SubGroup subGroupList);

    /**
     * Returns the group id from settings, or the first stored group's id when settings holds null
     * or 0. The result can still be null or 0 when no group exists.
     */
    public Integer insertGroups(List<GroupDto.MB2Group> mb2Groups) {
        for (GroupDto.MB2Group mb2Group : mb2Groups) {
            // Вставляем данные в group_office
            GroupOffice groupOffice = new GroupOffice(mb2Group);
            // The long from insert is narrowed to int and reused as the key for deleting and
            // inserting this office's sub-groups.
            int groupId = (int) insert(groupOffice);

            // Удаляем старые сабгруппы по groupId
            deleteSubGroup(groupId);

            // Вставляем данные в sub_group
            for (int i = 0; i < mb2Group.mg.size(); i++) {
                // The position i, starting at 0, becomes the sub-group id. Agent and car id
                // strings become integer lists, with zeros and non-numbers dropped.
                GroupDto.MB2Group.MB2Grp mg = mb2Group.mg.get(i);
                ArrayList<Integer> agentList = ListConverter.fromString(mg.agentIds);
                ArrayList<Integer> unitList = ListConverter.fromString(mg.carIds);
                insertSubGroup(new SubGroup((long) i, groupId, mg.name, agentList, unitList));
            }
        }

        Integer groupId = getGroupIdFromSettings();
        // For example, if settings hold 0 and the first group is 12, then 12 is saved to settings
        // and returned.
        if (groupId == null || groupId == 0) {
            groupId = getFirstGroupId();
            if (groupId != null && groupId != 0) {
                updateSettings(groupId);
            }
        }
        return groupId;
    }

    /**
     * Returns null when no current group id could be chosen; otherwise returns the office looked
     * up by that id.
     */
    public GroupOffice insertGroupsAndGetCurrent(List<GroupDto.MB2Group> mb2Groups) {
        Integer groupId = insertGroups(mb2Groups);
        GroupOffice groupOffice = null;
        if (groupId != null && groupId != 0) {
            groupOffice = getGroupById(groupId);
        }
        return groupOffice;
    }
}
