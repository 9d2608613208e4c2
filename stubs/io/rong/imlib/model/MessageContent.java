// Stand-in for RongCloud IMLib 5's MessageContent: the base type of a message's content.
package io.rong.imlib.model;

public abstract class MessageContent {
}
