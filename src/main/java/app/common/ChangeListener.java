package app.common;

/**
 * 监听器接口，由 ListenerRegistry 统一管理
 */
public interface ChangeListener {
}
