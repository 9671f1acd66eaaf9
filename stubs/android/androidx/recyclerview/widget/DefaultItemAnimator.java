// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (AndroidX recyclerview); items are not animated.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
