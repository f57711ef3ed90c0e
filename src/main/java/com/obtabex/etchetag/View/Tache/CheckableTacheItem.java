/*
 * Pairs a fixed task record with a mutable done flag, so a list row can toggle its check state
 * without changing the record itself.
 */
package com.obtabex.etchetag.View.Tache;

import com.obtabex.etchetag.Model.ClassFicheMissionNatureAide;

public class CheckableTacheItem
{

  private final ClassFicheMissionNatureAide tache;
  private boolean isDone;

  public CheckableTacheItem(ClassFicheMissionNatureAide tache, boolean isDone)
  {
    this.tache = tache;
    this.isDone = isDone;
  }

  public ClassFicheMissionNatureAide getTache()
  {
    return tache;
  }

  public boolean isDone()
  {
    return isDone;
  }

  public void setDone(boolean done)
  {
    this.isDone = done;
  }
}
