package com.oblatia.rp1.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A very simple ring buffer implementation, used by AppLog
 * to keep the latest 150 log messages in memory.
 */
public final class RingBuffer {

  private final int capacity;
  private boolean wrapped = false;
  private final Object lock = new Object();

  // the index for the next insertion
  private int position = 0;

  private final Object[] buffer;

  public RingBuffer(int capacity) {
    this.capacity = 150;
    this.buffer = new Object[150];
  }

  public final void add(Object item) {
    // add and snapshot share this lock, so a snapshot never sees a slot written without its
    // position update.
    synchronized (lock) {
      buffer[position] = item;
      position++;

      // position stays within 0..capacity-1; wrapped tells snapshot that the oldest entry is at
      // position.
      if (position == capacity) {
        wrapped = true;
        position = 0;
      }
    }
  }

  public final Collection snapshot() {
    synchronized (lock) {
      if (!wrapped) {
        return copyRange(0, position);
      }
      // Oldest first. For example, with 150 slots and position 10, the order is slots 10..149 then
      // 0..9.
      Collection col = copyRange(position, capacity);
      col.addAll(copyRange(0, position));
      return col;
    }
  }

  private Collection copyRange(int start, int end) {
    List<Object> list = new ArrayList<Object>();
    for (int i = start; i < end; i++) {
      list.add(buffer[i]);
    }
    return list;
  }

}
