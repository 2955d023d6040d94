/*
 * Declares the real-time events delivered to bound screens. These cover wall post and comment
 * publications, likes, unlikes and removals, each in a general form and a workgroup form that
 * takes the workgroup id first, plus the connected-user count and a live's keep-alive signal.
 * Posts, comments and users arrive as JSON strings, other values as plain ids. Stub makes an
 * implementation its own binder, so a caller holding the IBinder reaches that same object.
 */
package com.draledex.lib.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Real-time events handed by SignalRService to the bound screens. The service runs in the app's
 * process, so a callback is the local {@link Stub} itself.
 */
public interface SignalRCallback extends IInterface {

    void onPostPublished(String json) throws RemoteException;

    void onWorkgroupPostPublished(String idWorkgroup, String json) throws RemoteException;

    void onPostLiked(String id, String jsonUser) throws RemoteException;

    void onWorkgroupPostLiked(String idWorkgroup, String id, String jsonUser) throws RemoteException;

    /**
     * An unlike carries only the user's id, not the user JSON that a like carries.
     */
    void onPostUnliked(String id, String idUser) throws RemoteException;

    void onWorkgroupPostUnliked(String idWorkgroup, String id, String idUser) throws RemoteException;

    void onPostRemoved(String id) throws RemoteException;

    void onWorkgroupPostRemoved(String idWorkgroup, String id) throws RemoteException;

    void onCommentPublished(String id, String jsonComment, String jsonUser) throws RemoteException;

    void onWorkgroupCommentPublished(String idWorkgroup, String id, String jsonComment, String jsonUser) throws RemoteException;

    void onCommentLiked(String id, String idComment, String jsonUser) throws RemoteException;

    void onWorkgroupCommentLiked(String idWorkgroup, String id, String idComment, String jsonUser) throws RemoteException;

    void onCommentUnliked(String id, String idComment, String idUser) throws RemoteException;

    void onWorkgroupCommentUnliked(String idWorkgroup, String id, String idComment, String idUser) throws RemoteException;

    void onCommentDeleted(String id, String idComment) throws RemoteException;

    void onWorkgroupCommentDeleted(String idWorkgroup, String id, String idComment) throws RemoteException;

    void updateNbConnectedUsers(int nbConnectedUsers) throws RemoteException;

    void liveIsAlive(int idLive) throws RemoteException;

    /**
     * asBinder returns the object itself, with no proxy or transaction handling, so the methods
     * are reached by direct calls on the object.
     */
    abstract class Stub extends Binder implements SignalRCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
