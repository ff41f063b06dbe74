// Stand-in for the popup library's confirm listener (called when the confirm button is pressed).
package t1;

public interface c_2 {
    void a();
}
