/*
 * Groups the integer codes exchanged with the music content center into enums, each holding a
 * fixed int value per constant. Every enum maps back from an int the same way: fromValue scans
 * values() in declaration order and returns the first entry whose code matches. If no entry
 * matches, it returns a fallback chosen per enum rather than null. fromNativeIndex just forwards
 * to fromValue, so an incoming number is read as the stored code, never as an ordinal.
 */
package io.agora.musiccontentcenter;

/**
 * Only a holder for the nested enums; it has no state or methods of its own.
 */
public class MccConstants {
    /**
     * 选择音乐音源服务商。
     */
    public enum MusicContentCenterVendorId {
        /**
         * 默认音源服务商。
         */
        MUSIC_CONTENT_CENTER_VENDOR_DEFAULT(1),
        /**
         * 音源服务商 2。
         */
        MUSIC_CONTENT_CENTER_VENDOR_2(2);

        /**
         * Code sent and received for the vendor; the codes start at 1, so 0 has no match.
         */
        private final int value;
        MusicContentCenterVendorId(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        /**
         * Linear scan over the two entries, so the cost is trivial. For example, fromValue(2)
         * gives MUSIC_CONTENT_CENTER_VENDOR_2.
         */
        public static MusicContentCenterVendorId fromValue(int value) {
            for (MusicContentCenterVendorId enumEntry : MusicContentCenterVendorId.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Any unmatched code falls back to the default vendor. fromValue(0) or fromValue(7)
            // both yield MUSIC_CONTENT_CENTER_VENDOR_DEFAULT, so callers cannot tell an unknown
            // code from a real 1.
            return MUSIC_CONTENT_CENTER_VENDOR_DEFAULT;
        }

        /**
         * Treats index as the code itself; with codes 1 and 2, index 1 gives DEFAULT, not the
         * entry at ordinal 1.
         */
        public static MusicContentCenterVendorId fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * 音乐缓存的状态码。
     */
    public enum MusicContentCenterState {
        /**
         * Declared first and holding -1, it is the fallback that fromValue returns for codes
         * outside 0..5. It also shifts ordinals, so ordinal 1 is PRELOAD_OK with code 0.
         */
        UNKNOWN(-1),
        /**
         * 0: 音乐预加载成功。
         */
        MUSIC_CONTENT_CENTER_STATE_PRELOAD_OK(0),
        /**
         * 1: 音乐预加载失败。
         */
        MUSIC_CONTENT_CENTER_STATE_PRELOAD_FAILED(1),
        /**
         * 2: 音乐加载中。
         */
        MUSIC_CONTENT_CENTER_STATE_PRELOADING(2),
        /**
         * 3: 音乐从缓存中删除。
         */
        MUSIC_CONTENT_CENTER_STATE_PRELOAD_REMOVED(3),
        /**
         * 4: 打分完成。
         */
        MUSIC_CONTENT_CENTER_STATE_START_SCORE_COMPLETED(4),
        /**
         * 5: 打分失败。
         */
        MUSIC_CONTENT_CENTER_STATE_START_SCORE_FAILED(5);

        private final int value;

        MusicContentCenterState(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static MusicContentCenterState fromValue(int value) {
            for (MusicContentCenterState enumEntry : MusicContentCenterState.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            return UNKNOWN;
        }

        /**
         * Because the number is passed straight to fromValue, fromNativeIndex(3) returns
         * PRELOAD_REMOVED. Reading it by ordinal would have given PRELOADING, because UNKNOWN sits
         * at ordinal 0.
         */
        public static MusicContentCenterState fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * 音乐曲库初始化状态错误码枚举值。
     */
    public enum MusicContentCenterStateReason {
        /**
         * 0: 正常。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_OK(0),
        /**
         * 1: 未知错误。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_ERROR(1),
        /**
         * 2: 请求失败。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_GATEWAY(2),
        /**
         * 3: 无权限。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_PERMISSION_AND_RESOURCE(3),
        /**
         * 4: 内部数据解析错误。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_INTERNAL_DATA_PARSE(4),
        /**
         * 5: 加载音乐异常。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_MUSIC_LOADING(5),
        /**
         * 6: 解密音乐异常。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_MUSIC_DECRYPTION(6),
        /**
         * 7: 内部错误。
         */
        MUSIC_CONTENT_CENTER_STATE_REASON_HTTP_INTERNAL(7);

        private final int value;

        MusicContentCenterStateReason(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static MusicContentCenterStateReason fromValue(int value) {
            for (MusicContentCenterStateReason enumEntry : MusicContentCenterStateReason.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Unmatched reasons map to the generic error entry (code 1), so an out-of-range code
            // such as 8 is reported as an ordinary unknown error, never as OK.
            return MUSIC_CONTENT_CENTER_STATE_REASON_ERROR;
        }

        public static MusicContentCenterStateReason fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * 音乐缓存的状态枚举值。
     */
    public enum MusicCacheStatusType {
        /**
         * The fallback for cache status: fromValue returns it for any code other than 0..3, for
         * example -5 or 4.
         */
        UNKNOWN(-1),
        /**
         * 0: 音乐已在缓存中。
         */
        MUSIC_CACHE_STATUS_TYPE_CACHED(0),
        /**
         * 1: 音乐正在被缓存中。
         */
        MUSIC_CACHE_STATUS_TYPE_CACHING(1),
        /**
         * 2: 音乐没有被缓存。
         */
        MUSIC_CACHE_STATUS_TYPE_NO_CACHED(2),
        /**
         * 3: 没有缓存信息。
         */
        MUSIC_CACHE_STATUS_TYPE_NO_RESOURCE(3);

        private final int value;

        MusicCacheStatusType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static MusicCacheStatusType fromValue(int value) {
            for (MusicCacheStatusType enumEntry : MusicCacheStatusType.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Returning UNKNOWN instead of a real status keeps an unrecognised code from being
            // read as cached or not cached.
            return UNKNOWN;
        }

        public static MusicCacheStatusType fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * 音乐播放模式。
     */
    public enum MusicPlayMode{
        /**
         * 0:原唱
         */
        MUSIC_PLAY_MODE_ORIGINAL(0),
        /**
         * 1:伴奏
         */
        MUSIC_PLAY_MODE_ACCOMPANY(1),
        /**
         * 2:领唱
         */
        MUSIC_PLAY_MODE_LEAD_SING(2);

        private final int value;
        MusicPlayMode(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        /**
         * Same scan as the other enums; fromValue(2) gives MUSIC_PLAY_MODE_LEAD_SING.
         */
        public static MusicPlayMode fromValue(int value) {
            for (MusicPlayMode enumEntry : MusicPlayMode.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Unmatched modes fall back to the original-vocal mode, so fromValue(9) plays as if 0
            // had been passed.
            return MUSIC_PLAY_MODE_ORIGINAL;
        }

        public static MusicPlayMode fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * 乐谱文件的歌词音符格式。
     */
    public enum ScoreLevel {
        /**
         * 1: 简单的音符类型，适用于简单的演唱练习。
         */
        SCORE_LEVEL_1(1),
        /**
         * 2: 中等的音符类型，适用于有进阶需求的演唱练习。
         */
        SCORE_LEVEL_2(2),
        /**
         * 3: 困难的音符类型，适用于具有一定演唱基础的用户。
         */
        SCORE_LEVEL_3(3),
        /**
         * 4: 任务的音符类型。
         */
        SCORE_LEVEL_4(4),
        /**
         * 5: 高难度的音符类型
         */
        SCORE_LEVEL_5(5);

        private final int value;
        ScoreLevel(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        public static ScoreLevel fromValue(int value) {
            for (ScoreLevel enumEntry : ScoreLevel.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Codes start at 1, so 0 or 6 both resolve to SCORE_LEVEL_1, the same result as a real
            // 1.
            return SCORE_LEVEL_1;
        }

        public static ScoreLevel fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

    /**
     * Lyric file formats, coded 0..3 in declaration order, so here the code happens to equal the
     * ordinal.
     */
    public enum LyricSourceType {
        LYRIC_SOURCE_XML(0),
        LYRIC_SOURCE_LRC(1),
        LYRIC_SOURCE_LRC_WITH_PITCHS(2),
        LYRIC_SOURCE_KRC(3);
        private final int value;
        LyricSourceType(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        public static LyricSourceType fromValue(int value) {
            for (LyricSourceType enumEntry : LyricSourceType.values()) {
                if (enumEntry.value() == value) {
                    return enumEntry;
                }
            }
            // Any code outside 0..3 resolves to LYRIC_SOURCE_XML, which is indistinguishable from
            // an explicit 0.
            return LYRIC_SOURCE_XML;
        }

        public static LyricSourceType fromNativeIndex(int index) {
            return fromValue(index);
        }
    }

}
