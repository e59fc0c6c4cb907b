// Stands in for Fabric Loader's launcher: the Mixin service (class, bytecode and transformer provider, class tracker).
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinServiceKnot extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
    private static volatile IMixinTransformer transformer;
    /** Classes Mixin found unfit to load (a mixin failed on them); the class loader refuses them. */
    private static final Set<String> INVALID_CLASSES = ConcurrentHashMap.newKeySet();

    /** The transformer Mixin offered; null until MixinBootstrap.init() has run. */
    static IMixinTransformer transformer() {
        return transformer;
    }

    static boolean isInvalid(String name) {
        return INVALID_CLASSES.contains(name);
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformer = factory.createTransformer();
        }
        super.offer(internal);
    }

    @Override
    public String getName() {
        // Mixin reports this name as the active service in its start-up log line, where Fabric
        // Loader's own service reports "Knot/Fabric".
        return "Knot (velveza stand-in)";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return this;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    /** The agent below tells Mixin the side (getSideName is final in MixinServiceAbstract and asks the agents). */
    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(SideAgent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return Knot.classLoader().getResourceAsStream(name);
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_22;
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Slf4jLogger(name);
    }

    // IClassProvider

    @Override
    public URL[] getClassPath() {
        return Knot.classPath();
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, Knot.classLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, MixinServiceKnot.class.getClassLoader());
    }

    // IClassBytecodeProvider: the untransformed class file, program, library or JDK alike.

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** No transformer runs before Mixin here, so runTransformers changes nothing. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        byte[] bytes = Knot.classLoader().readClassFile(name.replace('/', '.'));
        if (bytes == null) {
            throw new ClassNotFoundException(name.replace('/', '.'));
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // ITransformerProvider: Mixin is the only transformer.

    @Override
    public Collection<ITransformer> getTransformers() {
        return List.of();
    }

    @Override
    public Collection<ITransformer> getDelegatedTransformers() {
        return List.of();
    }

    @Override
    public void addTransformerExclusion(String name) {
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(String name) {
        INVALID_CLASSES.add(name.replace('/', '.'));
    }

    @Override
    public boolean isClassLoaded(String name) {
        return Knot.classLoader().isLoaded(name.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }

    /** Reports the launcher's side (CLIENT or SERVER), so a config's client or server list applies. */
    public static final class SideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        @Override
        public void init() {
        }

        @Override
        public String getSideName() {
            return Knot.side();
        }

        @Override
        public Collection<IContainerHandle> getMixinContainers() {
            return List.of();
        }
    }

    /** Hands Mixin's log lines to slf4j; both use {} placeholders. */
    private static final class Slf4jLogger extends LoggerAdapterAbstract {
        private final org.slf4j.Logger logger;

        Slf4jLogger(String name) {
            super(name);
            this.logger = org.slf4j.LoggerFactory.getLogger(name);
        }

        @Override
        public String getType() {
            return "slf4j";
        }

        @Override
        public void catching(Level level, Throwable thrown) {
            log(level, "Catching " + thrown, thrown);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            switch (level) {
                case FATAL, ERROR -> logger.error(message, params);
                case WARN -> logger.warn(message, params);
                case INFO -> logger.info(message, params);
                case DEBUG -> logger.debug(message, params);
                default -> logger.trace(message, params);
            }
        }

        @Override
        public void log(Level level, String message, Throwable thrown) {
            log(level, message, new Object[] {thrown});
        }

        @Override
        public <T extends Throwable> T throwing(T thrown) {
            log(Level.WARN, "Throwing " + thrown, thrown);
            return thrown;
        }
    }
}
