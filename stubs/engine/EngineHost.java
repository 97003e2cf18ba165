// Stand-in for the app's engine host: its bridge keeps the last display metrics it was sent.
package engine;

public class EngineHost {
    public final Bridge bridge = new Bridge();

    public static class Bridge {
        public int displayId = -1;
        public float width;
        public float height;
        public float density;
        public int updates;

        public void updateDisplayMetrics(int displayId, float width, float height, float density) {
            this.displayId = displayId;
            this.width = width;
            this.height = height;
            this.density = density;
            updates++;
        }
    }
}
