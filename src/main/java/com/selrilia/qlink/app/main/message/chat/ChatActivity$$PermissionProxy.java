/*
 * Relays runtime permission results to ChatActivity: for request code 1, a grant calls
 * requestAudioSuccess and a denial calls requestAudioFailed, while any other request code does
 * nothing.
 */
package com.selrilia.qlink.app.main.message.chat;

import com.zhy.m.permission.PermissionProxy;

public class ChatActivity$$PermissionProxy implements PermissionProxy<ChatActivity>{


    @Override
   public void grant(ChatActivity instance, int requestCode) {
       switch (requestCode) {
            case 1:
                instance.requestAudioSuccess();
               break;
       }
   }

    @Override
   public void denied(ChatActivity instance, int requestCode) {
       switch (requestCode) {
            case 1:
                instance.requestAudioFailed();
               break;
       }
   }

}
