// Stand-in for JACOB's com.jacob.activeX.ActiveXComponent: a COM object created by its ProgID
// from the ASCOM stand-in of com.jacob.com.Dispatch.
package com.jacob.activeX;

import com.jacob.com.Dispatch;

public class ActiveXComponent extends Dispatch {
    public ActiveXComponent(String progId) {
        super(progId);
    }

    public void setProperty(String name, String value) {
        Dispatch.put(this, name, value);
    }
}
