/*
 * Separates message producers from a single daemon thread that passes each queued string to the
 * supplied Consumer in arrival order. enqueue waits up to 100 ms for room in a queue capped at
 * 10,000 entries and drops the message with an error line if the queue is still full. Exceptions
 * thrown by the consumer are printed and the loop carries on; only an interruption ends it.
 */
package com.zenbetra.pngtuber;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class WebSocketMessageProcessor {
    private final BlockingQueue<String> queue;
    private final Thread consumer;
    private final Consumer<String> processor;
    /**
     * Shared by both threads: enqueue prints the size only when it is at least 10 and above the
     * last printed value, so sizes 10, 12, 12 print twice, and the consumer resets it to 0 once
     * the queue drops below 10.
     */
    private int lastLoggedSize = 0;  // Untuk menghindari log yang terlalu sering
    
    public WebSocketMessageProcessor(Consumer<String> processor) {
        this.queue = new LinkedBlockingQueue<>(10000);
        this.processor = processor;
        this.consumer = new Thread(this::consume, "ws-single-consumer");
        // As a daemon, the consumer thread does not keep the JVM running.
        this.consumer.setDaemon(true);
        this.consumer.start();
    }
    
    public void enqueue(String message) {
        int size = queue.size();
        if (size >= 10 && size > lastLoggedSize) {  // Log hanya saat ukuran bertambah
            System.out.println("Queue size reached: " + size);
            lastLoggedSize = size;
        }

        boolean added = false;
        try {
            // An interrupt during the wait restores the thread's interrupt flag and leaves added
            // false, so the message is dropped as an overflow.
            added = queue.offer(message, 100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        if (!added) {
            handleOverflow(message);
        }
    }

    private void consume() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                String msg = queue.take();
                processor.accept(msg);
                
                // Reset lastLoggedSize jika antrian sudah di bawah 10
                if (queue.size() < 10) {
                    lastLoggedSize = 0;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                handleProcessingError(e);
            }
        }
    }
    
    private void handleOverflow(String message) {
        System.err.println("Queue overflow, message dropped");
    }
    
    private void handleProcessingError(Exception e) {
        System.err.println("Processing error: " + e.getMessage());
    }
}
