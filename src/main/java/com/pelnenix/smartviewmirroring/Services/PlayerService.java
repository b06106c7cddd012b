/*
 * Bound service that turns "PLAY" and "STOP" start commands into calls on an ActionPlaying
 * callback. A client binds, reaches the instance through MyBinder.getService, and registers the
 * callback with setCallback; until that is done the commands are ignored.
 */
package com.pelnenix.smartviewmirroring.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelnenix.smartviewmirroring.listener.ActionPlaying;

public class PlayerService extends Service {


    ActionPlaying actionPlaying;


    private Binder mBinder = new MyBinder();

    public  PlayerService(){

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        public PlayerService getService(){
            return PlayerService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String actionName = null;
        try{
            // A null intent, as a sticky restart can deliver, makes this throw; the exception is
            // dropped and actionName stays null.
            actionName = intent.getStringExtra("myActionName");
        }catch (Exception ex){

        }
        if(actionName== null){
            return START_STICKY;
        }

        // Any other action string matches no case and does nothing.
        switch (actionName){
            case "PLAY":
                if(actionPlaying!=null){
                    actionPlaying.playClicked();
                }
                break;
            case  "STOP":
                if(actionPlaying!=null){
                    actionPlaying.stopClicked();
                }
                break;
        }

        return START_STICKY;
    }

    public void setCallback(ActionPlaying actionPlaying){
        this.actionPlaying = actionPlaying;
    }

}
