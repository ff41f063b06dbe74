// Stand-in for the permission library's result callback.
package n1;

import java.util.List;

public interface j_2 {
    /** Some permissions were denied; neverAskAgain when one of them can no longer be asked. */
    void a(List<String> denied, boolean neverAskAgain);

    /** Some permissions are granted; all says every requested one is. */
    void b(List<String> granted, boolean all);
}
