// Stand-in for the view binding runtime's interface (android.viewbinding.ViewBinding); not the
// library itself. A generated binding class implements it to hand out its root view.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
