/*
 * A Spinner that can show its prompt in place of an item until the user picks one. setAdapter
 * wraps the given adapter in a dynamic proxy whose handler, SpinnerAdapterProxy, answers getView
 * for negative positions with a prompt view and forwards every other call to the wrapped adapter.
 * It then sets both the next and the current selection to INVALID_POSITION through non-public
 * AdapterView methods, so the selected view is requested for a negative position and the prompt is
 * drawn.
 */
package com.renrilia.auon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The spinner only ever holds the proxy. The reflective reset below must run after
        // super.setAdapter, which picks its own starting position; run earlier, that position
        // would still stand.
        super.setAdapter(newProxy(adapter));

        try {
            // reset the next and current selection to "no selection" through the hidden AdapterView methods
            final Method method1 = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", Integer.TYPE);
            method1.setAccessible(true);
            method1.invoke(this, AdapterView.INVALID_POSITION);

            final Method method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", Integer.TYPE);
            method.setAccessible(true);
            method.invoke(this, AdapterView.INVALID_POSITION);
        } catch (final Exception e) {
            // Any reflective failure, such as a missing method or refused access, is rethrown
            // unchecked so that setAdapter keeps its signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param adapter the SpinnerAdapter
     * @return Create new spinner adapter that handles the "no selection"
     * option; <code>SpinnerAdapterProxy</code> will delegate calls to the original
     * adapter.
     */
    protected SpinnerAdapter newProxy(final SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter, so the cast succeeds, and it uses the class
        // loader of the wrapped adapter. A null adapter throws NullPointerException at getClass().
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(adapter));
    }

    /**
     * <code>SpinnerAdapterProxy</code> delegates calls to <code>SpinnerAdapter</code>, overwriting
     * <code>getView(int, View, ViewGroup)</code>, does the <em>no spinner item</em> handling
     * otherwise delegates calls (to get properly displayed real item)
     */
    protected class SpinnerAdapterProxy implements InvocationHandler {
        /**
         * The wrapped adapter. Every call that is not intercepted goes to it.
         */
        protected SpinnerAdapter obj;
        /**
         * Cached so that invoke can compare each incoming Method against it with equals.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(final SpinnerAdapter obj) {
            super();

            this.obj = obj;

            try {
                this.getView = SpinnerAdapter.class.getMethod("getView", Integer.TYPE, View.class, ViewGroup.class);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(final Object proxy, final Method m, final Object[] args) throws Throwable {
            try {
                // Only getView with a negative position is intercepted. For example, getView(-1,
                // v, p) returns the prompt view, while getView(2, v, p) and getDropDownView(-1, v,
                // p) go to obj. Object methods such as hashCode or toString also reach invoke and
                // are forwarded to obj.
                return m.equals(getView) && ((Integer) args[0]).intValue() < 0
                        ? getView(((Integer) args[0]).intValue(), (View) args[1], (ViewGroup) args[2]) : m.invoke(obj, args);
            } catch (final InvocationTargetException e) {
                // The exception thrown by the adapter itself is unwrapped, so callers see it and
                // not the reflective wrapper.
                throw e.getTargetException();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Repeats the negative check so that direct callers get the same result. The prompt view
         * is inflated fresh each time, and convertView is ignored for it.
         */
        protected View getView(final int position, final View convertView, final ViewGroup parent) throws IllegalAccessException {
            if (position < 0) {
                LayoutInflater inflater;
                TextView txtview;

                // getContext() here is the enclosing spinner's context, reached through the
                // inner-class reference.
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // the layout must be a TextView
                txtview = (TextView) inflater.inflate(R.layout.my_spinner_style2, parent, false);

                // The prompt comes from the spinner's own prompt attribute.
                txtview.setText(getPrompt());

                return txtview;
            } else {
                return obj.getView(position, convertView, parent);
            }
        }
    }
}
