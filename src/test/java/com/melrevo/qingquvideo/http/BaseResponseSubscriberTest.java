/*
 * Runs four requests in sequence through RequestService, and a BaseResponseSubscriber subclass
 * records each outcome as one string. The first is a home page of two videos. Next comes a
 * favorites call before sign-in, rejected with its message, and then the same call after sign-in,
 * with no favorites. Last is a home call after the server is stopped, which gets
 * NETWORK_ERROR_MESSAGE. Each await waits for the count to grow by one, so the outcomes are
 * recorded in call order.
 */
package com.melrevo.qingquvideo.http;

import static org.junit.Assert.assertEquals;

import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.api.RequestService;
import com.melrevo.qingquvideo.bean.VideoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The envelope's three branches as the app's calls meet them: data, a failure code with its message, no server. */
@RunWith(RobolectricTestRunner.class)
public class BaseResponseSubscriberTest {

    @Test
    public void dataFailureCodeAndNetworkError() throws Exception {
        TestSupport.startServer();
        List<String> seen = new ArrayList<>();
        RequestService.Companion.getInstance().getHomeVideos(2, 0).subscribe(recorder(seen));
        TestSupport.await(() -> seen.size() == 1);
        RequestService.Companion.getInstance().getFavoriteVideos(0, 10).subscribe(recorder(seen));
        TestSupport.await(() -> seen.size() == 2);
        // Signing in between the two favorites calls is what turns the failure code into an empty
        // data list.
        TestSupport.signIn("lin");
        RequestService.Companion.getInstance().getFavoriteVideos(0, 10).subscribe(recorder(seen));
        TestSupport.await(() -> seen.size() == 3);
        // With the server stopped, the connection fails and the subscriber's network branch
        // supplies the message.
        StandInServer.stop();
        RequestService.Companion.getInstance().getHomeVideos(2, 0).subscribe(recorder(seen));
        TestSupport.await(() -> seen.size() == 4);
        assertEquals(Arrays.asList("data: 2 videos, 雨天的街角咖啡馆", "error: 请先登录", "data: 0 videos",
                "error: " + BaseResponseSubscriber.NETWORK_ERROR_MESSAGE), seen);
    }

    /**
     * Records data as its size plus the first title, or an error as its message, so each branch
     * leaves exactly one line.
     */
    private static BaseResponseSubscriber<List<VideoBean>> recorder(List<String> seen) {
        return new BaseResponseSubscriber<List<VideoBean>>() {
            @Override
            protected void responseOnNext(List<VideoBean> data) {
                seen.add("data: " + data.size() + " videos" + (data.isEmpty() ? "" : ", " + data.get(0).getTitle()));
            }

            @Override
            protected void responseOnError(String message) {
                seen.add("error: " + message);
            }
        };
    }
}
