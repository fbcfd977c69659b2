/*
 * Android activity that shows the Flutter UI, using FlutterActivity's default behavior unchanged.
 */
package com.example.tender_tiger;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The empty body adds no overrides, and final prevents subclassing.
 */
public final class MainActivity extends FlutterActivity {}
