/*
 * Turns three message codes into calls on abstract hooks that a subclass implements, so work
 * finished on another thread is handled on this handler's Looper. The send helpers post to the
 * handler's own queue. For each job, ServiceThread sends connected, then completed with its
 * ServiceResponse, then disconnected.
 */
package com.raldero.guardwatcherguardian.observer.protocol;

import android.os.Handler;
import android.os.Message;

import com.raldero.guardwatcherguardian.protocol.ServiceResponse;

/**
 * 클래스    : ServiceCallbackHandler
 * 설명      : 오버라이딩을 하기 위한 핸들러
 */
public abstract class ServiceCallbackHandler extends Handler
{
    public static final int SERVICE_CONNECTED     = 1;
    public static final int SERVICE_DISCONNECTED  = 2;
    public static final int SERVICE_COMPLETED     = 3;

    public void sendServiceCompletedMessage(ServiceResponse result) {
        sendMessage(obtainMessage(SERVICE_COMPLETED, result));
    }
    public void sendServiceConnectedMessage() {
        sendMessage(obtainMessage(SERVICE_CONNECTED));
    }
    public void sendServiceDisconnectedMessage() {
        sendMessage(obtainMessage(SERVICE_DISCONNECTED));
    }
    
    /**
     * These drop queued messages of one kind that have not been handled yet; disconnected messages
     * have no such helper.
     */
    public void removeServiceCompletedMessages() {
        removeMessages(SERVICE_COMPLETED);
    }
    public void removeServiceConnectedMessages() {
        removeMessages(SERVICE_CONNECTED);
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case SERVICE_CONNECTED: {
                processServiceConnectedMessage();
                break;
            }
            case SERVICE_DISCONNECTED: {
                processServiceDisconnectedMessage();
                break;
            }
            // A completed message with no response object is ignored.
            case SERVICE_COMPLETED: {
                if (msg.obj != null)
                    processServiceCompletedMessage((ServiceResponse)msg.obj);
                break;
            }
            default:
                break;
            }
        // The base Handler.handleMessage does nothing, so this call only keeps the superclass
        // chain.
        super.handleMessage(msg);
    }

    public abstract void processServiceCompletedMessage(ServiceResponse job);
    public abstract void processServiceConnectedMessage();
    public abstract void processServiceDisconnectedMessage();

}
