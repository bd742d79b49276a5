package unnamed;

import android.support.v4.app.Fragment;

/**
 * The app's plain fragment: every screen extends it, and a screen with nothing to show puts a
 * blank one in the container.
 */
public class BaseFragment extends Fragment {
}
