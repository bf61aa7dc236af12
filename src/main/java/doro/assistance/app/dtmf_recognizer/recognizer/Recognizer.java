/*
 * Debounces a stream of per-block key guesses by keeping only the last four.
 */
package doro.assistance.app.dtmf_recognizer.recognizer;

import java.util.ArrayList;

public class Recognizer {

    ArrayList<Character> history;

    char actualValue;

    public Recognizer() {
        clear();
    }

    private void clear() {
        this.history = new ArrayList<Character>();
        this.actualValue = ' ';
    }

    /**
     * The first four calls return ' '. After that, a value takes over once it fills at least 3 of
     * the last 4 slots, and otherwise the previous winner is kept: inputs 1,1,1,x,1 leave
     * [1,1,x,1], so the fifth call returns '1'.
     */
    public char getRecognizedKey(char actualValue) {
        this.history.add(actualValue);
        if(this.history.size()>4)
        {
            this.history.remove(0);
            int counter = 0;
            for(char value : history) {
                if(value==actualValue) {
                    counter++;
                }
            }

            if(counter>=3 ) {
                this.actualValue = actualValue;
            }
            return this.actualValue;
        }
        return  ' ';
      }

}
