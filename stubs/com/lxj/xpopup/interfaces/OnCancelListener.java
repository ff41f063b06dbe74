// Stand-in for the popup library's cancel listener (called when the cancel button is pressed).
package t1;

public interface a_2 {
    void onCancel();
}
