package com.obrilia.android.storage;

/** 描述：
 * 1.负责定义各种用在cacheStore操作的接口\n;
 */
public interface FileCachePolicyDelegate  {



    /**
     * 获取cache对象对应的url的cache文件路径(文件名会与url关联,具体方法在这里不作要求.)\n
     */
    public String getTargetCacheFilePath(String url);


    /**
     * 取出Url对应的文件的大小(如果已经缓存或者正在缓存)\n
     */
    public long getCacheFileLength(String url);

    /**
     * 如果cache文件存在,返回文件地址.
     */
    public String getCacheFilePathByUrl(String url);


    /**
     * 在下载完毕后将零时文件改为正式文件名
     */
    public String migrateFile(String oldName, String url);


    /**
     * 在下载完成后,或者文件被修改后,通知实现类把相应的url的文件从守护列表中删除,使其可以保存
     */
    public void commit(String url);

    /**
     * cache文件被使用.调用此函数,表示实际程序正在使用此cache文件(文件可能只被打开或者被写入)\n
     * <p>
     * <p>
     * 实现类需要将这个url的文件加入守护列表中.在守护列表上的文件不能被删除
     */
    public void use(String url);

    /**
     * 当文件使用完毕后(一般发生在其对应的消息发送完毕后)\n
     * <p>
     * 实现类需要将这个url的文件从守护列表中删除
     */
    public void remove(String url);


}
