/*
 * Runs voice recognition through the app's base activity and through IflytekUtils directly. The
 * recognizer on the test classpath takes its words from a system property, and the results only
 * arrive once the main looper is idled. That lets a test see the volume layout shown during
 * recognition and hidden after it. The language type set before starting decides the language and
 * accent given to the recognizer. tearDown clears the property and the MMKV shadow, so a test that
 * sets no words gets silence.
 */
package com.weltevel.tv.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.tencent.mmkv.MMKV;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Voice recognition through the app's own path: AbsFragmentActivity.onIflytekRecognize starts IflytekUtils, the
 * recognizer stand-in "hears" the words of the iflytek.stub.words property, and JsonParser's text reaches
 * onIflytekResult. Without words the listener gets a SpeechError.
 */
@RunWith(RobolectricTestRunner.class)
public class IflytekRecognizeTest {

    /** A screen on the app's base class: it shows the volume layout and keeps what onIflytekResult receives. */
    public static class VoiceActivity extends AbsFragmentActivity {
        /**
         * Package-private, so the test can read the layout's visibility and the collected results.
         */
        IflytekRecognizerVolumeLayout layout;
        final List<String> results = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout is the content view, so getIflytekLayout returns a view attached to this
            // screen.
            layout = new IflytekRecognizerVolumeLayout(this);
            setContentView(layout);
        }

        @Override
        protected IflytekRecognizerVolumeLayout getIflytekLayout() {
            return layout;
        }

        @Override
        protected void onIflytekResult(String result) {
            // Results are kept in arrival order, so a single recognition should leave exactly one
            // entry.
            results.add(result);
        }

        void recognize() {
            // Exposes the protected base-class entry point to the test.
            onIflytekRecognize();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Initialised here with the files-directory path rather than the Application.
        MMKV.initialize(app.getFilesDir().getAbsolutePath());
    }

    @After
    public void tearDown() {
        // Clearing the words makes the next test's recognizer hear nothing.
        System.clearProperty(SpeechRecognizer.STUB_WORDS_PROPERTY);
        IflytekUtils.instance(app).onIflytekDestroy();
        ShadowMMKV.reset();
    }

    @Test
    public void heardWordsReachTheScreenAsText() {
        // The words are separated by spaces; the text that arrives joins them without spaces.
        System.setProperty(SpeechRecognizer.STUB_WORDS_PROPERTY, "周杰伦 的 电影");
        // Type 2 shows up below as language zh_cn with the cantonese accent.
        IflytekUtils.setIflyteLanguageType(2);
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();

        // Right after the start the layout is visible and no result has arrived, since delivery
        // waits for the main looper.
        activity.recognize();
        assertEquals(View.VISIBLE, activity.layout.getVisibility());
        assertTrue(activity.results.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("周杰伦的电影"), activity.results);
        assertEquals(View.GONE, activity.layout.getVisibility());
        // the stored language (2, Cantonese) was given to the recognizer
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(app, null);
        assertEquals("zh_cn", recognizer.getParameter(SpeechConstant.LANGUAGE));
        assertEquals("cantonese", recognizer.getParameter(SpeechConstant.ACCENT));
    }

    @Test
    public void silenceGivesSpeechError() {
        IflytekRecognizerVolumeLayout layout = new IflytekRecognizerVolumeLayout(app);
        List<String> texts = new ArrayList<>();
        AtomicReference<SpeechError> error = new AtomicReference<>();

        // Goes to IflytekUtils directly with its own layout and listener, bypassing any activity.
        IflytekUtils.instance(app).onIflytekRecognize(layout, new OnRecognizerListener() {
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                texts.add(JsonParser.parseIatResult(results.getResultString()));
            }

            @Override
            public void onError(SpeechError speechError) {
                // super runs first, so the listener's base error handling still takes place before
                // the error is recorded.
                super.onError(speechError);
                error.set(speechError);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(error.get());
        // With no words set, the error code is MSP_ERROR_NO_DATA and no text reaches onResult.
        assertEquals(ErrorCode.MSP_ERROR_NO_DATA, error.get().getErrorCode());
        assertTrue(texts.isEmpty());
        // The layout ends hidden after an error as well, even though it was never attached to a
        // screen.
        assertEquals(View.GONE, layout.getVisibility());
    }
}
