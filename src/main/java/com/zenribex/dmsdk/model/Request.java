package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMSDKUtils;

public class Request {
    /**
     * The -1 initializer always runs before the constructor body, which overwrites it. -1 appears
     * only through setUid.
     */
    private int uid = -1;

    public Request() {
        // Every subclass instance takes a uid here, including ones built through no-arg
        // constructors.
        uid = DMSDKUtils.generateUid();
    }

    public int getUid() {
        return uid;
    }

    /**
     * Replaces the generated uid. Callers matching requests by uid then see the new value.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Parameters run status, current, total, speed, remainSeconds, fileName, not in the order of
     * the doc tags.
     */
    public interface OnProgressChangeListener2 {
        /**
         * 当前进度回调
         *
         * @param current         当前进度
         * @param total           总长度
         * @param remainSeconds   剩余时间
         * @param status          当前状态  :1执行中  0:执行完成  <0:异常，停止执行
         * @param fileName        当前处理的文件名
         * @param speed     速度
         * @return 0 继续执行 -1: 停止执行
         */
        int onProgressChange(int status, long current, long total, int speed, int remainSeconds, String fileName);
    }

    /**
     * Same order as OnProgressChangeListener2, without fileName.
     */
    public interface OnProgressChangeListener1 {
        /**
         * 当前进度回调
         *
         * @param current         当前进度
         * @param total           总长度
         * @param remainSeconds   剩余时间
         * @param status          当前状态  :1执行中  0:执行完成  <0:异常，停止执行
         * @param speed     速度
         * @return 0 继续执行 -1: 停止执行
         */
        int onProgressChange(int status, long current, long total, int speed, int remainSeconds);
    }


    /**
     * 进度回调
     */
    public interface OnProgressChangeListener {

        /**
         * 当前进度回调
         *
         * @param current 当前进度
         * @param total   总长度
         * @param status  当前状态  1:写中  0:写完成  <0:写异常，停止写入
         * @return 0 继续写 -1: 停止写入
         */
        int onProgressChange(int status, long current, long total);
    }
}
