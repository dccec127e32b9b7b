/*
 * Holds one shared, ordered list of Group objects. The list is either replaced wholesale by
 * updateGroupList or changed one group at a time, and every method except getGroupList locks on
 * the list.
 */
package com.garrevan.lib.service;

import com.garrevan.base.domain.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
    
    /**
     * The list is created once and not reassigned here, so it stays a stable lock object.
     */
    private List<Group> groupList = new ArrayList<Group>();

    private GroupManager() {
        
    }
    
    private static class SingleGroupManager {
        private static GroupManager manager = new GroupManager();
    }
    
    public static GroupManager instance() {
        return SingleGroupManager.manager;
    }

    public void updateGroupList(ArrayList<Group> groupList) {
        // Locks the field explicitly (the parameter shadows it), so this is excluded against the
        // other methods here.
        synchronized (this.groupList) {
            this.groupList.clear();
            this.groupList.addAll(groupList);
        }
    }
    
    /**
     * This returns the live list, not a copy.
     */
    public List<Group> getGroupList() {
        return groupList;
    }

    public void addGroup(Group g) {
        synchronized (groupList) {
            groupList.add(g);
        }
    }
    
    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public Group removeGroup(int index) {
        synchronized (groupList) {
            return groupList.remove(index);
        }
    }
    
    /**
     * This removes the first element equal to g, and does nothing if there is none.
     */
    public void removeGroup(Group g) {
        synchronized (groupList) {
            groupList.remove(g);
        }
    }
    
    public void clear() {
        synchronized (groupList) {
            groupList.clear();
        }
    }
    
    /**
     * 根据GroupID获取Group
     * @param groupId
     * @return
     */
    public Group getGroupById(int groupId) {
        synchronized (groupList) {
            // This is a linear scan that skips null entries; it returns the first group with a
            // matching id, or null if none matches.
            for (int i = 0; i < groupList.size(); i++) {
                Group findGroup = groupList.get(i);
                if (findGroup != null && findGroup.getGroupId() == groupId) {
                    return findGroup;
                }
            }
        }
        return null;
    }
}
