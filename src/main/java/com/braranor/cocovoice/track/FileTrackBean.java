/*
 * Builds a tracking record for one file transfer. Setters fill in the descriptive fields, and
 * markStartSendTime stamps the start. Each updateOperateLog call appends one attempt entry, counts
 * it in operateNumber and adds its times to totalLogTime. updateOperateCosttime measures the time
 * elapsed since the start. markStartSendTime must run before updateOperateCosttime, or
 * sendStartTime is still 0 and the cost comes out as the current epoch milliseconds.
 */
package com.braranor.cocovoice.track;

import android.text.TextUtils;

public final class FileTrackBean
{

    public String fileName;

    /**
     * The -1 defaults here and on the fields below remain until the matching setter runs.
     */
    public int fileType = -1;

    public int fileModule = -1; // 0-p2p，1-group, 2-moment

    public long fileSize = -1;

    public int operateType = -1;

    public int protoType = -1;

    public int operateStatus = -1;

    /**
     * Written as the first field of each log entry and then incremented, so the first entry is
     * numbered 0, the second 1, and so on.
     */
    public int operateNumber = 0;

    public long operateCosttime = -1;

    public String operateLog;// n,{mappingUrl},{tcptime},{httptime};

    /**
     * Wall-clock milliseconds set by markStartSendTime and read only by updateOperateCosttime.
     */
    private long sendStartTime;

    /**
     * Running sum of tcpTime plus httpTime over every logged entry.
     */
    private long totalLogTime = 0;

    public void markStartSendTime()
    {
        this.sendStartTime = System.currentTimeMillis();
    }

    /**
     * A negative operateCosttime means it was never measured, so the logged total is used instead.
     * For example, a cost of 500 with a logged total of 700 returns 700, and a cost of 900 returns
     * 900.
     */
    public long getOperateCosttimeWithCheck()
    {
        if (operateCosttime < 0)
            return totalLogTime;
        // take the larger of the measured and the logged time
        if (operateCosttime < totalLogTime)
        {
            return totalLogTime;
        }
        return operateCosttime;

    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * @param fileType
     *            the fileType to set
     */
    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    /**
     * @param fileModule
     *            the fileModule to set
     */
    public void setFileModule(int fileModule)
    {
        this.fileModule = fileModule;
    }

    /**
     * @param fileSize
     *            the fileSize to set
     */
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * @param operateType
     *            the operateType to set
     */
    public void setOperateType(int operateType)
    {
        this.operateType = operateType;
    }

    /**
     * @param protoType
     *            the protoType to set
     */
    public void setProtoType(int protoType)
    {
        this.protoType = protoType;
    }

    /**
     * @param operateStatus
     *            the operateStatus to set
     */
    public void setOperateStatus(int operateStatus)
    {
        this.operateStatus = operateStatus;
    }

    public void updateOperateCosttime()
    {
        // Calling this again overwrites the earlier value, measured from the same start.
        this.operateCosttime = System.currentTimeMillis() - sendStartTime;
    }

    // operateNumber, mappingUrl, tcpTime, httpTime
    public void updateOperateLog(long tcpTime, long httpTime, String mappingUrl)
    {
        if (mappingUrl == null)
        {
            mappingUrl = "";
        }
        else
        {
            int index = mappingUrl.indexOf("?");
            if (index > 0)
                mappingUrl = mappingUrl.substring(0, index);
        }
        // A null or empty log starts fresh. Otherwise the entry is appended, e.g. two calls give
        // "0,u,10,20;1,u,5,15;".
        if (TextUtils.isEmpty(operateLog))
        {
            operateLog = String.valueOf(operateNumber) + "," + mappingUrl + "," + tcpTime + "," + httpTime + ";";
        }
        else
        {
            operateLog = operateLog
                    + String.valueOf(operateNumber)
                    + ","
                    + mappingUrl
                    + ","
                    + tcpTime
                    + ","
                    + httpTime
                    + ";";
        }
        operateNumber++;
        // Continuing that example, totalLogTime is (10+20)+(5+15)=50.
        this.totalLogTime = this.totalLogTime + tcpTime + httpTime;
    }
}
