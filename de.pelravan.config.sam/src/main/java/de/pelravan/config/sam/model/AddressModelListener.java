/*
 * Callbacks that AddressModel fires after world or address changes, and completeRefresh after
 * resuming notification.
 */
package de.pelravan.config.sam.model;

public interface AddressModelListener {
  
  public void addressDataAdded(AddressData dp);
  
  public void addressDataRemoved(AddressData dp);
  
  public void addressWorldAdded(AddressWorld world);
  
  public void addressWorldRemoved(AddressWorld world);
  
  public void completeRefresh();
  
}
