/*
 * Integer codes for player messages, grouped in a nested class so callers write
 * AppConstant.PlayerMsg.NAME.
 */
package org.eldelio.dictionnaire.entities;

//因为很多地方都用得到和一些常量相关的内容
//这里也相当于全局变量
public class AppConstant {
	/**
	 * These static final ints are compile-time constants, so no AppConstant instance is needed;
	 * PAUSE_MSG is 2 and STOP_MSG is 3.
	 */
	public class PlayerMsg {
        public static final int PLAY_MSG = 1;
        public static final int STOP_MSG = 3;
        public static final int PAUSE_MSG = 2;
        public static final int CONTINUE_MSG = 4;
        public static final int PRIVIOUS_MSG = 5;
        public static final int NEXT_MSG = 6;
        public static final int PROGRESS_CHANGE = 7;//进度改变消息
        public static final int PLAYING_MSG = 8;
    }
	
}
