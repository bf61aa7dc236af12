/*
 * Callback contract that receives each recognized key character and supplies an audio source
 * identifier.
 */
package doro.assistance.app.dtmf_recognizer.recognizer;

public interface IDmtfRecognizer {

    void recognizedKey(char key);

    int getAudioSource();
}
