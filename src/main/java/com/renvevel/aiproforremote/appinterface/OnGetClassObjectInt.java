package com.renvevel.aiproforremote.appinterface;

public interface OnGetClassObjectInt {
    Object getClassInstance();
}
