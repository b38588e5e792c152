package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener
{
    /**
     * Single shared instance; created by obtain and cleared by release, so getInstance may return
     * null.
     */
    private static SpeechHelper instance;

    private final AudioManager audioManager;
    private final int maxVolume; // Âm lượng tối đa mặc định
    private int normalVolume;    // Âm lượng trước khi đọc
    /**
     * The stream is raised to this only while an utterance plays and restored to normalVolume
     * after.
     */
    private int speakVolume;     // Âm lượng khi đọc (*)
    private String lastText;
    private final TextToSpeech tts;
    private SpeechListener listener;
    private boolean ready;


    private SpeechHelper(Context context)
    {
        // Initialization is asynchronous; onInit may run later on another callback, so ready stays
        // false until then.
        tts = new TextToSpeech(context, this);
        tts.setSpeechRate(0.7f); // 1.0 is normal speed
        tts.setPitch(1.0f); // 1.0 is normal pitch

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Initial level; captured again before each utterance so later changes by the user are kept
        // on restore.
        normalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        speakVolume = (int)((float)maxVolume * 0.80f);

        // Stored level 2 is loud, 1 medium, anything else quiet; missing setting defaults to loud.
        int volumeLevel = PrefsUtils.getInt("6825163574", 2);
        if (volumeLevel == 2) {
            setLoudVolume();
        }
        else if (volumeLevel == 1) {
            setMediumVolume();
        }
        else {
            setQuietVolume();
        }
    }


    /**
     * Lấy instance của SpeechHelper. Nếu đối tượng chưa được tạo thì trả về null
     * @return SpeechHelper
     */
    public static SpeechHelper getInstance() {
        return instance;
    }


    /**
     * Giải phóng đối tượng TTS hiện tại
     */
    public static void release() {
        if (instance != null) {
            instance.shutdown(true);
            instance = null;
        }
    }


    /**
     * Lấy đối tượng SpeechHelper hiện tại. Nếu chưa có thì tạo mới
     * @param context Context cần thiết cho việc khởi tạo TTS
     * @return SpeechHelper
     */
    public static SpeechHelper obtain(Context context)
    {
        if (instance == null) {
            instance = new SpeechHelper(context);
        }
        return instance;
    }


    /**
     * TTS đã sẵn sàng hay chưa?
     * @return True/false
     */
    public boolean isReady() {
        return ready;
    }


    /**
     * Kiểm tra xem có đang trong chế độ speaking hay không
     * @return True nếu TTS đang đọc
     */
    public boolean isSpeaking() {
        return tts.isSpeaking();
    }


    /**
     * Dừng TTS
     */
    public void stop() {
        stopSpeaking();
    }


    /**
     * Xét âm lượng khi đọc lớn
     */
    public void setLoudVolume() {
        // For example a max of 15 gives 12; the cast truncates, so 15 x 0.4 gives 6.
        speakVolume = (int) ((float) maxVolume * 0.8f);
    }


    /**
     * Xét âm lượng khi đọc vừa (bình thường)
     */
    public void setMediumVolume() {
        speakVolume = (int) ((float) maxVolume * 0.6f);
    }


    /**
     * Xét âm lượng khi đọc nhỏ
     */
    public void setQuietVolume() {
        speakVolume = (int) ((float) maxVolume * 0.4f);
    }


    /**
     * Gán listener lắng nghe sự kiện từ TTS
     * @param listener Listener nhận sự kiện, có thể null
     */
    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }


    /**
     * Giải phóng TTS khỏi Engine
     */
    public void shutdown(boolean fromRelease)
    {
        if (fromRelease) {
            stopSpeaking();
        }
        // After this the engine cannot be reused; release also drops the instance so obtain builds
        // a new one.
        tts.shutdown();
    }


    /**
     * Sự kiện OnInit
     * @param status Trạng thái khởi tạo TTS
     */
    @Override
    public void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            ready = true;
            // Falls back to US English when the device language has no voice data.
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                result = tts.setLanguage(Locale.US);
            }
            // The listener must be set before initialization finishes or it misses onReady.
            if (listener != null) {
                listener.onReady(this);
            }

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // Applies the speaking volume when playback actually starts, not when speak is
                    // called.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, speakVolume, 0);
                    if (listener != null) {
                        listener.onSpeechStart(utteranceId);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, normalVolume, 0);
                    if (listener != null) {
                        listener.onError(utteranceId);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, normalVolume, 0);
                    if (listener != null) {
                        listener.onSpeechDone(utteranceId);
                    }
                }
            });
        }
        else if (status == -2) {
            if (listener != null) {
                listener.onNotSupported(this);
            }
        }
        else {
            if (listener != null) {
                listener.onInitFailed(this, status);
            }
        }
    }


    /**
     * Thực hiện đọc text dựa trên số lần đọc lập lại trong Cài đặt
     * @param text Văn bản cần đọc
     */
    public void speak(String text) {
        // The setting stores extra repeats, so 0 means speak once.
        int repeatTimes = PrefsUtils.getInt("6825163575", 0) + 1;
        speakRepeated(text, repeatTimes);
    }


    /**
     * Thực hiện đọc text với số lần lập lại theo yêu cầu
     * @param text Văn bản cần đọc
     * @param count Số lần lập lại cho văn bản
     */
    public void speakRepeated(String text, int count)
    {
        // Calls before initialization or with empty text are silently dropped.
        if (!ready || TextUtils.isEmpty(text)) {
            return;
        }
        // Stops and restores the volume of any utterance still playing before starting the new
        // one.
        stopSpeaking();
        normalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (count > 1)
        {
            StringBuilder ssb = null;
            for (int i = 0; i < count; ++i) {
                if (ssb == null) {
                    ssb = new StringBuilder();
                }
                else {
                    // Spaces between copies give a short pause between repeats; for example count
                    // 2 gives "text   text".
                    ssb.append("   ");
                }
                ssb.append(text);
            }
            lastText = ssb.toString();
        }
        else {
            lastText = text;
        }
        // QUEUE_FLUSH replaces anything queued; the fixed utterance id means callbacks cannot tell
        // utterances apart.
        tts.speak(lastText, TextToSpeech.QUEUE_FLUSH, null, "UTTERANCE_ID");
    }


    /**
     * Dừng đọc nếu có và khôi phục âm lượng
     */
    public void stopSpeaking()
    {
        // Volume is restored only if something was playing, because onDone may not fire after
        // stop.
        if (tts.isSpeaking()) {
            tts.stop();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, normalVolume, 0);
        }
    }



    public interface SpeechListener
    {
        void onReady(SpeechHelper speechHelper);
        void onNotSupported(SpeechHelper speechHelper);
        void onInitFailed(SpeechHelper speechHelper, int status);
        void onSpeechStart(String utteranceId);
        void onSpeechDone(String utteranceId);
        void onError(String utteranceId);
    }

}
