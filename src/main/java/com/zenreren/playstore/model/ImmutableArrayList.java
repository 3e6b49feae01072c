/*
 * Holds a list whose contents are fixed by the constructor, and sends add, remove, removeAll and
 * retainAll calls to a MutationListener instead of changing the elements. When no listener is set,
 * those overrides throw UnsupportedOperationException. When a listener is set, the callback
 * decides what happens and its return value becomes the result of the list call.
 * setMutationListener returns the list itself, so you can chain it after the constructor.
 */
package com.zenreren.playstore.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImmutableArrayList<T> extends ArrayList<T> {
  /**
   * Null means the overridden mutators throw; a non-null listener receives every one of those
   * calls.
   */
  private MutationListener<T> mListener = null;
  /**
   * Joins the given lists in argument order, so [a, b] and [c] give [a, b, c], and no arguments
   * give an empty list. The loop uses super.add because this.add is intercepted and, with no
   * listener set yet, would throw.
   */
  @SafeVarargs
  public ImmutableArrayList(List<T>... lists) {
    for (List<T> list : lists) {
      for (T t : list) {
        super.add(t);
      }
    }
  }
  /**
   * Each callback gets the arguments of the attempted mutation, and whatever it returns is passed
   * straight back to the caller of the matching list method.
   */
  public interface MutationListener<T> {
    boolean onAdd(T t);
    void onAddAt(int i, T t);
    boolean onAddAll(Collection<? extends T> c);
    boolean onAddAllAt(int i, Collection<? extends T> c);
    T onRemoveAt(int i);
    boolean onRemove(Object o);
    boolean onRemoveAll(Collection<?> c);
    boolean onRetainAll(Collection<?> c);
  }
  @Override
  public boolean add(T t) {
    if (null != mListener) {
      return mListener.onAdd(t);
    }
    throwImmutable();
    return false;
  }
  @Override
  public void add(int i, T t) {
    if (null != mListener) {
      // The list method is void, so this callback has no result to pass on.
      mListener.onAddAt(i, t);
      return;
    }
    throwImmutable();
  }
  @Override
  public boolean addAll(Collection<? extends T> c) {
    if (null != mListener) {
      return mListener.onAddAll(c);
    }
    throwImmutable();
    return false;
  }
  @Override
  public boolean addAll(int i, Collection<? extends T> c) {
    if (null != mListener) {
      return mListener.onAddAllAt(i, c);
    }
    throwImmutable();
    return false;
  }
  @Override
  public T remove(int i) {
    if (null != mListener) {
      // Whatever element the listener returns is reported to the caller as the removed element.
      return mListener.onRemoveAt(i);
    }
    throwImmutable();
    return null;
  }
  @Override
  public boolean remove(Object o) {
    if (null != mListener) {
      return mListener.onRemove(o);
    }
    throwImmutable();
    return false;
  }
  @Override
  public boolean removeAll(Collection<?> c) {
    if (null != mListener) {
      return mListener.onRemoveAll(c);
    }
    throwImmutable();
    return false;
  }
  @Override
  public boolean retainAll(Collection<?> c) {
    if (null != mListener) {
      return mListener.onRetainAll(c);
    }
    throwImmutable();
    return false;
  }
  /**
   * Always throws; the message tells the caller to register a MutationListener.
   */
  private static void throwImmutable() throws UnsupportedOperationException {
    throw new UnsupportedOperationException(
        ImmutableArrayList.class.getSimpleName() +
            " is immutable, use " + ImmutableArrayList.class.getSimpleName() +
            ".MutationListener to handle attempts of mutation on this list"
    );
  }
  public MutationListener getMutationListener() {
    return mListener;
  }
  /**
   * Returns this, so you can write new ImmutableArrayList<>(a, b).setMutationListener(l) in one
   * expression.
   */
  public ImmutableArrayList<T> setMutationListener(MutationListener<T> listener) {
    mListener = listener;
    return this;
  }
}
