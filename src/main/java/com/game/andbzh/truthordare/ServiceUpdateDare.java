/*
 * An Android Service subclass; any attempt to bind to it throws UnsupportedOperationException.
 */
package com.game.andbzh.truthordare;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceUpdateDare extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
