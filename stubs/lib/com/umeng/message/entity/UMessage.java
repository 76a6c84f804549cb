// Stand-in for Umeng push's message: only the custom payload (a JSON text) is read.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
