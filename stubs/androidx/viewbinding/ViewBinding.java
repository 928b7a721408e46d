// Stand-in for androidx.viewbinding:viewbinding, which no registry serves: the interface that
// the generated binding classes in databinding/ implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
