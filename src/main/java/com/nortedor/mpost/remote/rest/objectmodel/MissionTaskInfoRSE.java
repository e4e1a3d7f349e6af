/*
 * One mission task: object id, type, name, mandatory flag, rank, completion and skip dates, and
 * skip comment.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class MissionTaskInfoRSE
{
    public String ObjectId;
    public String Type;
    public String Name;
    public Boolean Mandatory;
    public Integer Rank;
    public Date CompleteDate;
    public Date SkipDate;
    public String SkipComment;
}
