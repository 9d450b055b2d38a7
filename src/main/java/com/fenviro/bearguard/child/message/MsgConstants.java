package com.fenviro.bearguard.child.message;

public class MsgConstants {

    public static final String SCHEME_FILE = "file://";
    /**
     * Page size as a long; MsgUtils keeps its own int page size of 20.
     */
    public static final long PAGE_MSG_COUNT = 20;

    public static final int MAX_TEXT_LENGTH = 500;

    /**
     * Marks that no voice message is playing.
     */
    public static final int SPEAK_NO_PLAY = -1;

    public static final int DEFAULT_TEXT_SIZE = 14;
    public static final int MAX_VOICE_LENGTH = 60;
    // 图片显示宽度
    public static final int IMAGE_WIDTH_DIP = 200;
    // 图片显示高度
    public static final int IMAGE_HEIGHT_DIP = 200;

    public static final int SOUND_SYSTEM = -1;
    public static final int SOUND_MESSAGE = 0;
    /**
     * The JSON key that parseVoiceExtra reads from a voice message's extra.
     */
    public static final String LENGTH = "length";

}
