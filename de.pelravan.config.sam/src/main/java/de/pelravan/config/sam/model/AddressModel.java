/*
 * Root of the address tree: a map from sysID to world, plus a listener list. The mutating methods
 * (put, remove, addAddressData, removeAddressData) set or clear parent links and then fire the
 * matching event. Notification can be switched off during bulk changes. It is switched back on
 * with activateNotification, which can send one completeRefresh so listeners resync.
 */
package de.pelravan.config.sam.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressModel extends HashMap<Integer, AddressWorld> {

  private ArrayList<AddressModelListener> listener = new ArrayList<AddressModelListener>();

  private boolean notifyListeners = true;

  private String title;

  public AddressModel(String title) {
    super();
    this.title = title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public boolean containsWorld(int sysID) {
    if (get(sysID) != null) {
      return true;
    }
    return false;
  }

  public boolean containsAddress(AddressData dp) {
    // Walks world, main group and middle group using the main and middle indices taken from dp's
    // parents. dp must therefore already be attached to some middle group, or getSysID throws.
    if (get(dp.getSysID()) != null && get(dp.getSysID()).getChildren()[dp.getMain()].getChildren()[dp
        .getMiddle()].get(dp.getIndex()) != null) {
      return true;
    }
    return false;
  }

  public void addAddressData(int sysID, int main, int middle, AddressData dp) {
    // A world must exist for sysID, or this throws NullPointerException. main must be 0 to 31 and
    // middle 0 to 7, or the array access throws.
    AddressMiddleGroup group = get(sysID).getChildren()[main].getChildren()[middle];
    group.add(dp.getIndex(), dp);
    dp.setParent(group);
    fireAddressDataAdded(dp);
  }

  public void removeAddressData(AddressData dp) {
    System.out.println("removedAddressData");
    AddressMiddleGroup group = dp.getParent();
    // dp must currently have a parent. After removal its parent is cleared, so its derived getters
    // no longer work.
    group.remove(dp.getIndex());
    dp.setParent(null);
    fireAddressDataRemoved(dp);
  }

  public void remove(AddressWorld key) {
    // Overloads HashMap.remove(Object) rather than overriding it, and looks the world up by its
    // current sysID. A call through the inherited remove(Object) removes the entry without
    // clearing the parent or firing the event.
    super.remove(key.getSysID());
    key.setParent(null);
    fireAddressWorldRemoved(key);
  }

  @Override
  public AddressWorld put(Integer key, AddressWorld value) {
    // Fires worldAdded even when an existing key is replaced. The replaced world, which is
    // returned, is not detached or announced as removed.
    value.setParent(this);
    AddressWorld ret = super.put(key, value);
    fireAddressWorldAdded(value);
    return ret;
  }

  public int getAddressCount() {
    int ret = 0;
    for (int sysID : keySet()) {
      ret += get(sysID).getAddressCount();
    }
    return ret;
  }

  public AddressData[] getAddresses() {
    // Same count-then-copy pattern as the group classes, walking every world, main group and
    // middle group.
    AddressData[] ret = new AddressData[getAddressCount()];
    int index = 0;
    for (AddressWorld worlds : values()) {
      for (AddressMainGroup maingroups : worlds.getChildren()) {
        for (AddressMiddleGroup middlegroups : maingroups.getChildren()) {
          AddressData[] toAdd = middlegroups.getChildren();
          System.arraycopy(toAdd, 0, ret, index, toAdd.length);
          index += toAdd.length;
        }
      }
    }
    return ret;
  }

  public void fireAddressDataAdded(AddressData dp) {
    // While notification is off, events are dropped rather than queued.
    if (notifyListeners) {
      for (AddressModelListener l : listener) {
        l.addressDataAdded(dp);
      }
    }
  }

  public void fireAddressWorldAdded(AddressWorld world) {
    if (notifyListeners) {
      for (AddressModelListener l : listener) {
        l.addressWorldAdded(world);
      }
    }
  }

  public void fireAddressWorldRemoved(AddressWorld world) {
    if (notifyListeners) {
      for (AddressModelListener l : listener) {
        l.addressWorldRemoved(world);
      }
    }
  }

  public void fireAddressDataRemoved(AddressData dp) {
    if (notifyListeners) {
      for (AddressModelListener l : listener) {
        l.addressDataRemoved(dp);
      }
    }
  }

  /**
   * Passing true sends one completeRefresh after re-enabling, since the single events fired while
   * disabled were lost.
   */
  public void activateNotification(boolean refresh) {
    notifyListeners = true;
    if (refresh) fireCompleteRefresh();
  }

  public void deactivateNotification() {
    notifyListeners = false;
  }

  public void fireCompleteRefresh() {
    if (notifyListeners) {
      for (AddressModelListener l : listener) {
        l.completeRefresh();
      }
    }
  }

  public void addAddressModelListener(AddressModelListener l) {
    // The same listener instance is registered at most once.
    if (!listener.contains(l)) {
      listener.add(l);
    }
  }

  public void removeAddressModelListener(AddressModelListener l) {
    listener.remove(l);
  }
}
