package com.taldedex.adapter;

/**
 * Like and unlike requests for a post, keyed by its id.
 */
public abstract interface QuansAdapter$QuanCallBack
{
  public abstract void OnZanCreate(int quanId);
  public abstract void OnZanDelete(int quanId);
}
