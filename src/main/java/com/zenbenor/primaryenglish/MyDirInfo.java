/*
 * Holds a named entry with a first and last page number, all set together by the constructor.
 */
package com.zenbenor.primaryenglish;

public class MyDirInfo {
    public String strName="";
    public int nPageBegin=0;
    public int nPageEnd=0;
    public MyDirInfo(String strNameIn, int nPageBeginIn, int nPageEndIn )
    {
        strName = strNameIn;
        nPageBegin = nPageBeginIn;
        nPageEnd = nPageEndIn;
    }
}
