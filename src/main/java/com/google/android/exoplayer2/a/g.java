package com.google.android.exoplayer2.a;

import java.util.LinkedList;

public abstract class g<I extends e, O extends f, E extends Exception> implements c {
    /**
     * The input handed out by e() and not yet queued; at most one can be outstanding.
     */
    private I i;
    private E j;
    /**
     * Set by c(); the worker passes it to the next a(I, O, boolean) call and drops an output whose
     * processing overlapped the flush.
     */
    private boolean k;
    private boolean l;
    /**
     * Counts outputs dropped because e_() was true since the last queued output; the next queued
     * output receives it in its b field.
     */
    private int m;
    private final Object b_3 = new Object();
    private final LinkedList<I> c_3 = new LinkedList<>();
    private final LinkedList<O> d = new LinkedList<>();
    /**
     * Free inputs kept as a stack: indices below g_2 hold free objects. f_3 and h_2 work the same
     * way for outputs.
     */
    private final I[] e;
    private int g_2;
    private final O[] f_3;
    private int h_2;
    private final Thread a_4;

    /**
     * Both pools start full, filled through the abstract factories g() and h(), and the worker
     * starts at once.
     */
    protected g(I[] inputs, O[] outputs) {
        e = inputs;
        g_2 = inputs.length;
        int outIndex = 0;
        for (int inIndex = 0; inIndex < g_2; inIndex++) {
            e[inIndex] = g();
        }
        this.f_3 = outputs;
        h_2 = outputs.length;
        for (; outIndex < h_2; outIndex++) {
            this.f_3[outIndex] = h();
        }
        a_4 = new Thread() {
            @Override
            public void run() {
                g.this.k();
            }
        };
        a_4.start();
    }

    /**
     * Resets the object with a() and pushes it back on its free stack; callers hold b_3.
     */
    private void b(I input) {
        input.a();
        e[g_2++] = input;
    }

    private void b(O output) {
        output.a();
        f_3[h_2++] = output;
    }

    private void i() throws E {
        if (j != null) {
            throw j;
        }
    }

    /**
     * Called under b_3 after adding work; wakes the worker only when a queued input and a free
     * output both exist.
     */
    private void j() {
        if (m()) {
            b_3.notify();
        }
    }

    private void k() {
        try {
            while (l()) {}
            return;
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Returns false to end the worker loop on release or after storing an error, true after each
     * processed pair.
     */
    private boolean l() throws InterruptedException {
        e input;
        f output;
        boolean flushed;
        synchronized (b_3) {
            while (!l && !m()) {
                b_3.wait();
            }
            if (l) {
                return false;
            }
            input = c_3.removeFirst();
            output = f_3[--h_2];
            // Reads and clears the flush flag in the same locked step as the dequeue, so a flush
            // after this point is seen only by the check below.
            flushed = this.k;
            this.k = false;
        }
        // When input.c() is true the output just gets flag 4 and a(I, O, boolean) is skipped.
        if (input.c()) {
            output.b(4);
        } else {
            if (input.e_()) {
                output.b(Integer.MIN_VALUE);
            }
            j = a((I) input, (O) output, flushed);
            if (j != null) {
                // taking the lock makes the stored error visible to other threads
                synchronized (b_3) {
                    return false;
                }
            }
        }
        synchronized (b_3) {
            if (this.k) {
                b((O) output);
            } else if (output.e_()) {
                // For example, two outputs with e_() true followed by a normal one give that one b
                // = 2 and reset the count.
                m++;
                b((O) output);
            } else {
                output.b = m;
                m = 0;
                ((LinkedList) d).addLast(output);
            }
            b((I) input);
            return true;
        }
    }

    private boolean m() {
        return !c_3.isEmpty() && h_2 > 0;
    }

    protected abstract E a(I p0, O p1, boolean p2);

    @Override
    public Object a() throws Exception {
        return e();
    }

    /**
     * Precondition: every input is back in the pool, none handed out or queued.
     */
    protected final void a(int i) {
        com.google.android.exoplayer2.util.a.b(g_2 == e.length);
        I[] buffers = e;
        for (I buffer : buffers) {
            buffer.e(i);
        }
    }

    /**
     * Only the object returned by the last e() is accepted; clearing i afterwards lets e() hand
     * out another.
     */
    public final void a(I input) throws E {
        synchronized (b_3) {
            i();
            com.google.android.exoplayer2.util.a.a(input == i);
            c_3.addLast(input);
            j();
            i = null;
            return;
        }
    }

    protected void a(O output) {
        synchronized (b_3) {
            b(output);
            j();
            return;
        }
    }

    @Override
    public void a(Object o) throws Exception {
        a((I) (e) o);
    }

    @Override
    public Object b() throws Exception {
        return f();
    }

    @Override
    public final void c() {
        synchronized (b_3) {
            k = true;
            m = 0;
            if (i != null) {
                b(i);
                i = null;
            }
            while (!c_3.isEmpty()) {
                b((I) c_3.removeFirst());
            }
            while (!d.isEmpty()) {
                b((O) d.removeFirst());
            }
            return;
        }
    }

    @Override
    public void d() {
        synchronized (b_3) {
            l = true;
            b_3.notify();
        }
        try {
            a_4.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * With three inputs, the first call returns e[2] and leaves g_2 at 2; an empty pool yields
     * null.
     */
    public final I e() throws E {
        synchronized (b_3) {
            i();
            com.google.android.exoplayer2.util.a.b(i == null);
            i = g_2 == 0 ? null : e[--g_2];
            return i;
        }
    }

    public final O f() throws E {
        synchronized (b_3) {
            i();
            if (d.isEmpty()) {
                return null;
            }
            return (O) d.removeFirst();
        }
    }

    protected abstract I g();

    protected abstract O h();
}
