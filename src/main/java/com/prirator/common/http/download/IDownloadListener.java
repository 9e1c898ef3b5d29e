package com.prirator.common.http.download;

/**
 * 下载用到的接口
 * 
 */
public interface IDownloadListener {

   /**
    * 下载结束的时候触发
    * 
    * @param which
    *            当前id
    * @param filePath
    *            文件路径
    */
   void onFinished(int which, String filePath);

   /**
    * 下载开始的时候触发
    */
   void onStarted();

   /**
    * 下载暂停的时候触发
    * 
    * @param id
    *            当前id
    * @param completeSize
    *            已经下载到了多少
    * @param url
    *            当前请求的URL
    */
   void onPaused(int id, int completeSize, String url);

   /**
    * 准备下载，也就是开始连接URL的时候触发
    * 
    * @param fileSize
    *            该文件的总长度
    * @param url
    *            当前请求的URL
    */
   void onPrepared(long fileSize, String url);

   /**
    * 当下载进度发生变化的时候触发
    * 
    * @param progress
    *            当前下载进度
    * @param url
    *            当前请求的URL
    */
   public void onProgressChanged(int progress, String url);

   /**
    * 网络相关的失败都触发这个方法
    */
   void onFailure();
}
