/*
 * Collects playback operations and returns one merged operation per getOpera call, clearing the
 * list each time. If the newest entry is a jump, all queued jump offsets are summed into one new
 * JumpOpera. Otherwise only the newest entry survives. The list is static, so each constructor
 * call replaces it for every instance.
 */
package com.minolix.aodplayer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * music列队
 *
 */
public class MsgQueue {
	private static List<MusicOpera> queue = null;
	private Object mObject = new Object();

	public MsgQueue() {
		queue = new ArrayList<MusicOpera>();
	}

	public interface MusicOpera {

	}

	public static class PlayPathOpera implements MusicOpera {
		public String path;

		public PlayPathOpera(String path) {
			this.path = path;
		}

		public PlayPathOpera() {

		}
	}

	public static class JumpOpera implements MusicOpera {
		public int pos = 0;

		public JumpOpera() {

		}

		public JumpOpera(int pos) {
			this.pos = pos;
		}
	}

	/**
	 * 增加一个opera
	 */
	public void add(MusicOpera msg) {
		synchronized (mObject) {
			queue.add(msg);
		}
	}

	/**
	 * 列队获取
	 */
	public synchronized MusicOpera getOpera() {
		synchronized (mObject) {
			if (queue.size() == 0) {
				return null;
			}
			// 截取尾部的最新阵列
			MusicOpera mMusicOpera = null;
			// Example: queue [Jump 5, Path a, Jump -2] ends in a jump, so the result is Jump 3 and
			// the path entry is discarded.
			if (queue.get(queue.size() - 1) instanceof JumpOpera) {
				mMusicOpera = new JumpOpera();
				for (int i = 0; i < queue.size(); i++) {
					if (queue.get(i) instanceof JumpOpera) {
						// 累计
						((JumpOpera)mMusicOpera).pos += ((JumpOpera) queue.get(i)).pos;
					}
				}
				queue.clear();
			} else {
				mMusicOpera = queue.get(queue.size() - 1);
				queue.clear();
			}
			return mMusicOpera;
		}
	}

	public synchronized int getQueueSize() {
		synchronized (mObject) {
			return queue.size();
		}
	}

	public synchronized void cleanQueue() {
		synchronized (mObject) {
			queue.clear();
		}
	}

}
