// Stand-in for the WeChat open SDK's BaseReq (the served SDK's classes fail JVM bytecode verification).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
