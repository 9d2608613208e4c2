// Stand-in for RongCloud IMKit 5's UnReadMessageManager: the unread-count observer type.
package io.rong.imkit.manager;

public class UnReadMessageManager {

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }
}
