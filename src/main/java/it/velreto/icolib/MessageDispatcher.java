/*
 * A Handler that decodes two message kinds. When what is 4, it runs the delayed command stored
 * under the arg1 and arg2 pair. When what is 5, it looks up the Java object with id arg1 and, for
 * arg2 69 on a FlingView, advances its scroll.
 */
package it.velreto.icolib;

import android.os.Handler;
import android.os.Message;

public class MessageDispatcher extends Handler {
    private int[] ids;
    private String text;

    public void clearState() {
        ids = null;
        text = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                // Read before deleting, since the entry is gone afterwards.
                IcoMsg m = IcoApp.iMain_GetPostDelayedCommand(msg.arg1, msg.arg2);
                IcoApp.iMain_DelPostDelayedCommand(msg.arg1, msg.arg2);

                IcoApp.iMain_PostIcoCmd(m);
                break;
            case 5:
                Object obj = IcoApp.iMain_GetJavaObj(msg.arg1);
                if (obj == null)
                    return;

                switch (msg.arg2) {
                    case 69:
                        if (obj instanceof FlingView)
                            ((FlingView)obj).onScrollTick();
                        break;
                }

                break;
        }
    }
}
