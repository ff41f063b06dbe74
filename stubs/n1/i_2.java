// Stand-in for the permission library's default callback actions.
package n1;

import java.util.List;

public final class i_2 {
    /** Default action on denial: the library's default does nothing more, so this is empty. */
    public static void a(j_2 callback, List<String> denied, boolean neverAskAgain) {
    }
}
