package garneRio.EduYunClient.avchat;

/**
 * The state of a call on this side.
 */
public enum CallStateEnum {
    /** Calling out, audio only. */
    AUDIO_CONNECTING,
    /** Calling out with video. */
    VIDEO_CONNECTING,
    /** An audio call is ringing here. */
    INCOMING_AUDIO_CALLING,
    /** A video call is ringing here. */
    INCOMING_VIDEO_CALLING;

    public boolean isVideo() {
        return this == VIDEO_CONNECTING || this == INCOMING_VIDEO_CALLING;
    }
}
