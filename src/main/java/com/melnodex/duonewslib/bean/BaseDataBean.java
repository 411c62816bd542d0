package com.melnodex.duonewslib.bean;

/** A feed item that may be an ad: the news module's name for BaseData. */
public class BaseDataBean extends BaseData {
}
