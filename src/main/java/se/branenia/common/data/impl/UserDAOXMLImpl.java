/*
 * Keeps all users in one in-memory BasicBraneniaDatabase and mirrors it to an XML file. The
 * constructor either loads that file into memory or, when handed data, queues a save of it. Each
 * create, update or delete changes the data under the update lock and then queues a
 * DataStorageThread on a single-thread executor, which later serializes the data to a backup file
 * beside the database file and renames it over the database file. The write lock orders those save
 * tasks, the update lock keeps changes and serialization apart, and isDataStorageInProgress
 * reports whether that work is under way.
 */
package se.branenia.common.data.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Serializer;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.User;
import se.branenia.common.data.api.UserDAO;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaUpdateException;
import se.branenia.common.util.PersistenceUtil;

public class UserDAOXMLImpl implements UserDAO {

	/**
	 * Static, so every instance shares one persister; each constructor replaces it before loading
	 * or saving.
	 */
	private static Serializer serializer;
	/**
	 * Static and shared by all instances: raised when a save task tries the write lock and lowered
	 * when it releases it; isDataStorageInProgress reads it.
	 */
	private static AtomicInteger requestCounter = new AtomicInteger(0);
	/**
	 * Static flag set to true while a DataStorageThread's run is executing.
	 */
	private static AtomicBoolean threadWorking = new AtomicBoolean(false);
	/**
	 * Name of the backup file, which is created in the same directory as the database file.
	 */
	private static String DATABASEBACKUPFILENAME = "backup_database.xml";

	// Data is first written to this backup file and then renamed to the
	// database file; a leftover backup file is moved over the database
	// file on crash recovery
	private File databaseBackupFile;

	/**
	 * One worker thread, so queued saves run one after another in submit order, and
	 * saveDatabaseToLocalStorage returns before its file write happens.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	// This declares two locks, one write and one update lock
	// This is used to make sure only a single thread writes to stream
	// at a time and also used to make sure only a single thread updates
	// the xml database at a time

	private ReentrantLock dataWritelock = new ReentrantLock(true);
	private ReentrantLock dataUpdatelock = new ReentrantLock(true);

	/**
	 * Named after the simple class name.
	 */
	Logger logger = Logger.getLogger(getClass().getSimpleName());

	/**
	 * The live data that all reads and updates use; loading from file replaces this reference with
	 * the newly read object, so the object passed to the constructor is then no longer the one in
	 * use.
	 */
	private BasicBraneniaDatabase braneniaDatabase;

	/**
	 * Set only once the file is known to exist and be writable; the backup file's location is
	 * taken from its parent directory.
	 */
	private File databaseFile;

	/**
	 * Throws FileNotFoundException before anything else is set up unless the database file exists
	 * and is writable. The serializer has to be created before initializeDatabase, because loading
	 * reads through it and the queued save writes through it.
	 */
	public UserDAOXMLImpl(BasicBraneniaDatabase braneniaDatabase, File databaseFile) throws Exception {

		this.braneniaDatabase = braneniaDatabase;

		if (checkDatabaseExists(databaseFile)) {

			this.databaseFile = databaseFile;

		} else {
			logger.severe("File does not exist");
			throw new FileNotFoundException();
		}
		checkCrashRecovery();
		serializer = PersistenceUtil.createPersister();

		initializeDatabase(braneniaDatabase, databaseFile);

	}

	/**
	 * False for a null path, a missing file or one that cannot be written; the file is never
	 * created here.
	 */
	private boolean checkDatabaseExists(File databaseFile) {
		return databaseFile != null && databaseFile.exists() && databaseFile.canWrite();
	}

	private void checkCrashRecovery() throws FileNotFoundException {

		if (databaseBackupFile != null && databaseBackupFile.exists()) {
			if (databaseFile != null && databaseFile.exists()) {
				if (!databaseBackupFile.renameTo(databaseFile)) {
					logger.log(Level.SEVERE, "Failed to rename file");
					throw new FileNotFoundException("Failed to rename backup file to database file");
				}
			}
		}
	}


	/**
	 * An empty database passed in means load from the file; a non-empty one wins and is queued to
	 * overwrite the file. For example, a database already holding two users is written out instead
	 * of being replaced by the file's contents.
	 */
	private void initializeDatabase(BasicBraneniaDatabase braneniaDatabase, File databaseFile) throws Exception {
		if (braneniaDatabase.isEmpty()) {
			loadDatabaseFromLocalStorage();
		}else {
			saveDatabaseToLocalStorage();
		}
	}

	/**
	 * Reads go straight to the in-memory database without taking the update lock.
	 */
	@Override
	public User getUserById(String braneniaAppuserId) {
		return braneniaDatabase.getUser(braneniaAppuserId);
	}

	@Override
	public User getUser(String braneniaUserName) {
		return braneniaDatabase.getUserByName(braneniaUserName);
	}

	@Override
	public Set<User> getUsers() {
		return braneniaDatabase.getUsers();
	}

	@Override
	public String deleteUser(String braneniaUserId) {
		try{
			// Each change and its queued save happen under the update lock, one update at a time,
			// while the file write itself runs later on the executor thread, which takes the update
			// lock while it writes.
			if (acquireUpdateLock()) {

				braneniaDatabase.deleteUser(braneniaUserId);
				saveDatabaseToLocalStorage();

			}else{
				logger.severe("Failed to aquire lock, could not write data");
			}
		}finally{
			releaseUpdateLock();
		}
		return braneniaUserId;
	}

	@Override
	public String createUser(User user) throws BraneniaAddException {
		try{
			if (acquireUpdateLock()) {

				braneniaDatabase.addUser(user);
				saveDatabaseToLocalStorage();

			}else{
				logger.severe("Failed to aquire lock, could not write data");
			}
		}finally{
			releaseUpdateLock();
		}
		return user.getUserId();
	}

	@Override
	public int updateUser(User user) throws BraneniaUpdateException {
		try{
			if (acquireUpdateLock()) {

				braneniaDatabase.updateUser(user);
				saveDatabaseToLocalStorage();

			}else{
				logger.severe("Failed to aquire lock, could not write data");
			}
		}finally{
			releaseUpdateLock();
		}
		// Always returns 0, whatever the database update did.
		return 0;
	}

	private void handleInterruptedException(InterruptedException e) {
		e.printStackTrace();
		Thread.currentThread().notifyAll();
		executorService.shutdown();
	}


	/**
	 * Reads the whole file line by line into one string; the line breaks are not kept.
	 */
	private void loadDatabaseFromLocalStorage() throws Exception {

		FileInputStream inputFileStream = new FileInputStream(databaseFile);

		InputStreamReader inputReader = new InputStreamReader(inputFileStream);

		BufferedReader br = new BufferedReader(inputReader);

		String rLine;

		// Append it to a string buffer
		StringBuilder sb = new StringBuilder();
		while((rLine = br.readLine()) != null) {
			sb.append(rLine);
		}

		// Close file stream
		inputFileStream.close();

		String fileString = sb.toString();
		// An empty file has nothing to parse, so the current in-memory database is queued for
		// saving instead, giving the file content for the next load.
		if (fileString.length() > 0) {
			// In Simple XML's strict mode the read fails when the XML does not match the class; on
			// success the field points at the newly read object.
			braneniaDatabase = serializer.read(braneniaDatabase.getClass(), fileString, true);
		}else {
			saveDatabaseToLocalStorage();
		}

	}

	private void convertActivityEnumToStrings() {

		Set<User> userSet = braneniaDatabase.getUsers();

		for (Iterator<User> userIt = userSet.iterator(); userIt.hasNext();) {
			User user = userIt.next();

			Set<List> braneniaGearListSet = user.getBraneniaLists();

			for (Iterator<List> giter = braneniaGearListSet.iterator(); giter.hasNext();) {

				List gearList = giter.next();

				String tmpString = gearList.getActivityType().toLowerCase();
				gearList.setActivityType(tmpString.substring(0,1).toUpperCase()+tmpString.substring(1));

			}
		}

	}

	/**
	 * Only enqueues a DataStorageThread; if the caller holds the update lock, the actual write
	 * waits until that lock is released.
	 */
	@Override
	public void saveDatabaseToLocalStorage() throws RuntimeException{
		try{
			executorService.submit(new DataStorageThread());
		}catch(RejectedExecutionException e){
			e.printStackTrace();
			throw new RuntimeException("Failed to enqueue data thread, terminating!");
		}
		catch(NullPointerException e){
			e.printStackTrace();
			throw new RuntimeException("Failed to enqueue data thread due to nullpointer, terminating!");
		}
	}


	
	/**
	 * Performs one save; its only state is the stream of the write in progress.
	 */
	final class DataStorageThread implements Runnable{		
		
		private FileOutputStream backupFileWriter;
		
		@Override
		public void run() {
			threadWorking.set(true);
			// Waits up to ten seconds for the write lock; on timeout nothing is written and only
			// an error is logged.
			if (acquireWriteLockAndIncreaseRequest()) {
				try{

					// Created on the first save and reused afterwards; when the database path has
					// no parent part, getParent is null and the backup name resolves against the
					// working directory.
					if (databaseBackupFile == null) {
						databaseBackupFile = new File(databaseFile.getParent(), DATABASEBACKUPFILENAME);
					}
					// Opening the stream truncates any earlier backup content.
					backupFileWriter = new FileOutputStream(databaseBackupFile);

					// Written under the update lock too, so no change to the database runs while its
					// sets are being iterated.
					dataUpdatelock.lock();
					try {
						serializer.write(braneniaDatabase, backupFileWriter);
					} finally {
						dataUpdatelock.unlock();
					}

					flushAndCloseStream(backupFileWriter);

					// The rename runs only after serialization has finished and the stream has
					// been closed.
					switchBackupAndActiveDatabaseFiles();

				}
				catch(FileNotFoundException e ){
					logger.severe("File not found exception");

					throw new RuntimeException("Failed to read data from storage file, I/O exception");
				}
				catch(Exception e){
					logger.severe("Exception caught: " + e.getMessage());
					throw new RuntimeException("Failed to read data, I/O exception", e);
				}finally{
					// Closing an already closed FileOutputStream again has no further effect; this
					// block runs only when the write lock was obtained, so the unlock in it is
					// matched.
					closeStream(backupFileWriter);
					releaseWriteLockAndDecreaseCounter();
					threadWorking.set(false);
				}
			} else{
				logger.severe("Failed to aquire database write lock");
			}
			threadWorking.set(false);
		}

		/**
		 * The database file must still exist, otherwise FileNotFoundException is thrown. If no
		 * backup file exists, isRenamed stays true and nothing is moved; a failed rename is only
		 * logged, which leaves the old database file in place with the backup beside it.
		 */
		private void switchBackupAndActiveDatabaseFiles() throws FileNotFoundException {

			if (databaseFile != null && databaseFile.exists()) {

				boolean isRenamed = true;
				if (databaseBackupFile != null && databaseBackupFile.exists()) {
					isRenamed = databaseBackupFile.renameTo(databaseFile);
				}
				if (isRenamed) {
					logger.log(Level.INFO, "Renamed file: " + isRenamed);
				}else {
					logger.log(Level.SEVERE, "Failed to rename backup file to database file.");
				}

			}else {
				logger.log(Level.SEVERE, "No database file exists, cannot continue");
				throw new FileNotFoundException("No database file exists, cannot continue");
			}

		}
		
	}

	/**
	 * Accepts null, and a failing close is logged, not rethrown.
	 */
	private void closeStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				logger.severe("Failed to close a fileoutputstream!");
			}
		}
	}

	private void flushAndCloseStream(OutputStream stream) {
		closeStream(stream);
		if (stream != null) { 
			try {
				stream.flush();
			} catch (IOException e) {
				logger.severe("Failed to flush a fileoutputstream!");
			}
		}
	}

	@Override
	public void exportUserDataToStorage(File file) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		// Writes synchronously on the caller's thread instead of going through the save queue, under
		// the update lock so no change runs while the database is being written.
		dataUpdatelock.lock();
		try {
			UserDAOXMLImpl.serializer.write(braneniaDatabase, fos);
			fos.flush(); 
		} finally {
			dataUpdatelock.unlock();
			fos.close();
		}
	}

	@Override
	public void exportUserDataToStorage(File file, BasicBraneniaDatabase database) throws Exception {
		// Serializes the database given as the argument, not this DAO's, and takes no lock.
		FileOutputStream fos = new FileOutputStream(file);
		// Closed also when the write fails.
		try {
			UserDAOXMLImpl.serializer.write(database, fos);
			fos.flush(); 
		} finally {
			fos.close();
		}
	}


	/**
	 * Logs the value after incrementing; the counter itself is static while this method
	 * synchronizes on the instance.
	 */
	private synchronized void increaseRequestCounter() {

		logger.log(Level.SEVERE, "Incread counter to: "+requestCounter.incrementAndGet());

	}
	
	private synchronized void decreaseRequestCounter(){

		logger.log(Level.SEVERE, "Decreased counter to: "+requestCounter.decrementAndGet());

	}
	
	private synchronized int getRequestCount(){
		return requestCounter.get();
	}
	
	/**
	 * True while the counter is above zero, while any thread waits on either lock, or while a save
	 * task is running.
	 */
	@Override
	public synchronized boolean isDataStorageInProgress() {
		return getRequestCount() > 0 || dataWritelock.getQueueLength() > 0 || dataUpdatelock.getQueueLength() > 0 || threadWorking.get();
	}

	/**
	 * Unlocks before decrementing, so the counter still shows this save until its lock is free.
	 */
	private void releaseWriteLockAndDecreaseCounter() {
		dataWritelock.unlock();
		decreaseRequestCounter();
	}

	/**
	 * Waits at most ten seconds on the fair write lock and returns false on timeout.
	 */
	private boolean acquireWriteLockAndIncreaseRequest() {
		boolean lockAcquired = false;
		logger.info("Attempting to aquire lock for thread:" + Thread.currentThread().getName());
		try {
			lockAcquired = dataWritelock.tryLock(10, TimeUnit.SECONDS);
			increaseRequestCounter();
			logger.info("Lock aquired for thread: " + Thread.currentThread().getName());
		} catch (InterruptedException e) {
			logger.severe("Failed to aquire lock, write operation failed!");
			dataWritelock.unlock();
		}
		return lockAcquired;
	}

	private void releaseUpdateLock() {
		// The lock is not held when acquireUpdateLock timed out.
		if (dataUpdatelock.isHeldByCurrentThread()) {
			dataUpdatelock.unlock();
		}
	}

	/**
	 * Waits at most ten seconds; because the lock is fair, waiting threads are served roughly in
	 * arrival order. Returns false on timeout, and createUser, updateUser and deleteUser then skip
	 * their change and only log.
	 */
	private boolean acquireUpdateLock() {
		boolean lockAcquired = false;
		logger.info("Attempting to aquire lock for thread:" + Thread.currentThread().getName());
		try {
			lockAcquired = dataUpdatelock.tryLock(10, TimeUnit.SECONDS);
			logger.info("Lock aquired for thread: " + Thread.currentThread().getName());
		} catch (InterruptedException e) {
			logger.severe("Failed to aquire lock, write operation failed!");
			dataUpdatelock.unlock();
			handleInterruptedException(e);
		}
		
		return lockAcquired;
	}
}
