/*
 * Keeps one process-wide list of groups behind a lazily created singleton, with a changed flag and
 * a list of observers. Mutating methods lock on the list and most set the flag, but nothing here
 * calls the observers automatically: callers read or reset the flag and call
 * notifyGroupListChanged themselves.
 */
package com.garrevan.base.manager;

import com.garrevan.base.domain.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
	public interface GroupListChangedObserver {
		void onGroupListChanged();
	}
	
	private List<GroupListChangedObserver> groupListChangedObserverList;
	private boolean mGroupListChanged = false;
	
	private final List<Group> groupList;
	private GroupManager(){
		groupList = new ArrayList<Group>();
		groupListChangedObserverList = new ArrayList<GroupListChangedObserver>();
	}
	
	/**
	 * The JVM creates the manager when instance() first touches this holder, once per class
	 * loader.
	 */
	private static class SingleGroupManager{
		private static GroupManager manager = new GroupManager();
	}
	
	public static GroupManager instance(){
		return SingleGroupManager.manager;
	}
	
	public void updateGroupList(ArrayList<Group> groups){
		synchronized (groupList) {
			groupList.clear();
			groupList.addAll(groups);
			mGroupListChanged = true;
		}
	}
	
	/**
	 * Returns the internal list itself, not a copy, so later updates show through it.
	 */
	public List<Group> getGroupList() {
		return groupList;
	}
	
	public void addGroup(Group group){
		synchronized (groupList) {
			groupList.add(group);
			mGroupListChanged = true;
		}
	}
	
	public Group removeGroup(int index){
		synchronized (groupList) {
			return groupList.remove(index);
		}
	}
	
	public void removeGroup(Group group){
		synchronized (groupList) {
			groupList.remove(group);
			mGroupListChanged = true;
		}
	}
	
	public void clear(){
		synchronized (groupList) {
			groupList.clear();
			mGroupListChanged = true;
		}
	}
	
	public Group getGroup(int index){
		if(groupList.size() > index){
			return groupList.get(index);
		}
		return null;
	}
	
	public Group getGroupById(int groupId){
		synchronized (groupList) {
			for(int i = 0;i < groupList.size();i++){
				Group group = groupList.get(i);
				if(group != null && group.getGroupId() == groupId){
					return group;
				}
			}
			return null;
		}
	}
	
	public int groupCount(){
		return groupList.size();
	}
	
	public void addDeviceListChangedOberser(GroupListChangedObserver observer){
		if(observer != null){
			groupListChangedObserverList.add(observer);
		}
	}
	
	public void setGroupListChanged(boolean mGroupListChanged) {
		this.mGroupListChanged = mGroupListChanged;
	}
	
	public boolean isGroupListChanged(){
		return mGroupListChanged;
	}
	
	/**
	 * Calls observers in registration order on the caller's thread and leaves the changed flag as
	 * it was.
	 */
	public void notifyGroupListChanged() {
		for (GroupListChangedObserver observer : groupListChangedObserverList) {
			observer.onGroupListChanged();
		}
	}

	/**
	 * Comparison is exact and case-sensitive; a null name is never found.
	 */
	public boolean isNameExist(String groupName){
		if (groupName == null){
			return false;
		}
		synchronized (groupList) {
			for (Group group : groupList){
				if (groupName.equals(group.getName())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes the device id from each group that has a dids collection; groups without one are
	 * skipped.
	 */
	public void removeDevice(String did){
	    synchronized (groupList) {
            for(int i = 0;i < groupList.size();i++){
                Group group = groupList.get(i);
                if(group != null && group.getDids() != null){
                    group.getDids().remove(did);
                }
            }
            
        }
	}
}
