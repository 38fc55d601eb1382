// Stand-in for the Zendesk Support SDK: UploadProvider. It keeps each attachment's content and
// answers (on the main thread) with a token made from its name and content, or with an error when
// the file cannot be read.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class UploadProvider {
    final Map<String, byte[]> attachments = new HashMap<>();

    UploadProvider() {
    }

    public void uploadAttachment(String fileName, File file, String mimeType, final ZendeskCallback<UploadResponse> callback) {
        Runnable answer;
        try {
            byte[] content = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(content);
            } finally {
                in.close();
            }
            final String token = fileName + "-" + UUID.nameUUIDFromBytes(content);
            attachments.put(token, content);
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new UploadResponse(token));
                }
            };
        } catch (IOException e) {
            final String reason = "Cannot read " + fileName + ": " + e.getMessage();
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new ErrorResponse(reason, 400));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
