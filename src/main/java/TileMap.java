/**
 * Named by the ImageLoader interface, which nothing implements or calls; no member of it is used.
 */
public class TileMap {
}
