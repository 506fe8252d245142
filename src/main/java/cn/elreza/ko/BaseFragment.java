/*
 * Support-library fragment base that adds nothing beyond a class-scoped logger.
 */
package cn.elreza.ko;

import cn.elreza.ko.log.Logger;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    private static final Logger logger = Logger.getLogger(BaseFragment.class);

}
