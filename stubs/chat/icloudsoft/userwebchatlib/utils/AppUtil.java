/*
 * Stand-in for chat.icloudsoft.userwebchatlib.utils.AppUtil (the icloudsoft customer-chat
 * library, a local module not served by any registry). init stores the context and the chat
 * server addresses; it opens no socket.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

public class AppUtil {

    private static Context context;
    private static String wsUrl;
    private static String downloadUrl;
    private static String serverUrl;

    public static void init(Context appContext, String webSocketUrl, String fileDownloadUrl, String httpServerUrl) {
        context = appContext;
        wsUrl = webSocketUrl;
        downloadUrl = fileDownloadUrl;
        serverUrl = httpServerUrl;
    }
}
